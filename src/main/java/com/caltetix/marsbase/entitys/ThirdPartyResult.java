/*
 * Bean for the server's answer to a third-party sign-in: whether a mobile number is bound, the
 * user id as text and the mobile number.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.UserFromEnum;

/**
 * What the server answers to a QQ or Weibo sign-in (data.thirdPartyResult).
 */
public class ThirdPartyResult {
    private boolean bindMobile;
    private String userIdStr;
    private String mobile;

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getUserIdStr() {
        return userIdStr;
    }

    public void setUserIdStr(String userIdStr) {
        this.userIdStr = userIdStr;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Parses the code as a decimal int, so a null or non-numeric code throws
     * NumberFormatException; the UserFromEnum description is put before the fixed "login failed,
     * please retry" text.
     */
    public static String getLoginFaildMsg(String userFromCode) {
        return UserFromEnum.from(Integer.parseInt(userFromCode)).getDesc() + "登录失败,请重试";
    }
}
