/*
 * Lists payment methods with codes 1–4, plus EMPTY at code 0, each with display text. It has no
 * lookup from a code.
 */
package com.caltetix.marsbase.enums;

public enum PayWayEnum {
    EMPTY(0, ""),
    WECHATPAY(1, "微信支付"),
    ALIPAY(2, "支付宝支付"),
    UNIONPAY(3, "银联支付"),
    QUICKPAYMENT(4, "快捷支付");

    private int code;
    private String desc;

    PayWayEnum(int code, String desc) {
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
