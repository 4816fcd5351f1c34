/*
 * Holds a user's summary for display: photo, name, daily-sign flag, level code, available credit
 * and cash coupon count. The getters ending in Str, Desc or Content and formatedAvailableCredit
 * turn the stored numbers into display text. The level text comes from LevelEnum.getDescFrom.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.LevelEnum;

public class UserBrief {

    private String photo;

    private String name;

    private boolean dailySign;

    private long level;

    /**
     * Credit and coupon count start at 0, so a fresh instance formats as 0 plus its unit suffix.
     */
    private int availableCredit = 0;

    private int cashCouponCount = 0;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(int availableCredit) {
        this.availableCredit = availableCredit;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String formatedAvailableCredit(){
        return "" + availableCredit + "积分";
    }

    public boolean isDailySign() {
        return dailySign;
    }

    public void setDailySign(boolean dailySign) {
        this.dailySign = dailySign;
    }

    public String getAvailableCreditStr() {
        return "" + availableCredit;
    }

    public String getLevelDesc() {
        return LevelEnum.getDescFrom(level);
    }

    public int getCashCouponCount() {
        return cashCouponCount;
    }

    public void setCashCouponCount(int cashCouponCount) {
        this.cashCouponCount = cashCouponCount;
    }

    public String getCashCouponCountContent() {
        return cashCouponCount + "张优惠券";
    }

    public String getPhotoStr() {
        // Strips every backslash from the photo string. Photo has no default, so calling this
        // before setPhoto throws NullPointerException.
        return photo.replace("\\","");
    }
}
