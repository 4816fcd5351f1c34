/*
 * Names login and logout outcomes and account lock or freeze states, each with a power-of-two code
 * from 1 to 32 and display text. It offers no lookup from a code.
 */
package com.caltetix.marsbase.enums;

public enum LoginResultType {
    LOGIN_SUCCESS(1, "登录成功"),
    LOGIN_FAIL(2, "登录失败"),
    LOGOUT_SUCCESS(4, "退出成功"),
    LOGOUT_FAIL(8, "退出失败"),
    ACCOUNT_LOCK(16, "账号锁定"),
    ACCOUNT_FREEZE(32, "账号冻结");

    private int code;
    private String desc;

    LoginResultType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
