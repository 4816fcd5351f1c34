/*
 * Defines six membership levels with codes 1–6, each with display text and an image resource id
 * taken from R.mipmap, and maps a level code to either of them.
 */
package com.caltetix.marsbase.enums;

import com.caltetix.marsbase.R;

/**
 * 等级
 */
public enum LevelEnum {
    LEVEL_NORMAL(1, "普通会员", R.mipmap.icon_level_normal),
    LEVEL_SILVER(2, "白银会员", R.mipmap.icon_level_silver),
    LEVEL_GOLD(3, "黄金会员", R.mipmap.icon_level_gold),
    LEVEL_PLATINA(4, "白金会员", R.mipmap.icon_level_platina),
    LEVEL_DIAMOND(5, "钻石会员", R.mipmap.icon_level_diamond),
    LEVEL_VIP(6, "VIP会员", R.mipmap.icon_level_vip);

    /**
     * Held as a long although the constructor takes an int, so both lookups compare directly
     * against long codes passed in by callers.
     */
    private long code;
    private String desc;
    private int resId;

    LevelEnum(int code, String desc, int resId) {
        this.code = code;
        this.desc = desc;
        this.resId = resId;
    }

    public long getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Unknown codes such as 0 or 7 fall back to LEVEL_NORMAL's text, never null.
     */
    public static String getDescFrom(long levelCode) {
        for (LevelEnum item : LevelEnum.values()) {
            if (item.getCode() == levelCode) {
                return item.getDesc();
            }
        }
        return LEVEL_NORMAL.getDesc();
    }

    /**
     * Mirrors getDescFrom and returns LEVEL_NORMAL's resource id when no level matches.
     */
    public static int getResIdFrom(long levelCode) {
        for (LevelEnum item : LevelEnum.values()) {
            if (item.getCode() == levelCode) {
                return item.getResId();
            }
        }
        return LEVEL_NORMAL.getResId();
    }

}
