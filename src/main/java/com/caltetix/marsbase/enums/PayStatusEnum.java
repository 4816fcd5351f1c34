/*
 * Maps payment status codes 1, 2, 8, 16, 32 and 64 to display text, and no constant uses code 4.
 */
package com.caltetix.marsbase.enums;

public enum PayStatusEnum {
    WAITING(1, "未支付"),
    CHARGED(2, "已充值"),
    PAID(8, "已支付"),
    WITHDRAWING(16, "退款中"),
    WITHDRAWED(32, "已退款"),
    ACCOUNTED(64, "已付款");

    private int code;
    private String desc;

    PayStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Unknown codes, including 4, fall back to WAITING's text rather than null.
     */
    public static String getDescFrom(int code) {
        for (PayStatusEnum item : PayStatusEnum.values()) {
            if (item.getCode() == code) {
                return item.getDesc();
            }
        }
        return WAITING.getDesc();
    }
}
