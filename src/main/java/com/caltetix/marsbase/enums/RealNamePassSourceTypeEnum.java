/*
 * Maps real-name pass source codes 1, 2 and 4 to constants with display text, and resolves a code
 * with an IDCARD fallback.
 */
package com.caltetix.marsbase.enums;

public enum RealNamePassSourceTypeEnum {
    IDCARD(1 , "身份证"),
    PAYMENT_AUTHENTICATION(2 , "打款认证"),
    USERPAY_AUTHENTICATION(4 , "用户付款认证");

    private int code;
    private String desc;

    RealNamePassSourceTypeEnum(int code, String desc) {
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
     * Copies values() into a local array once, then scans it. For example, 4 gives
     * USERPAY_AUTHENTICATION, and 3 matches nothing and gives IDCARD.
     */
    public static RealNamePassSourceTypeEnum fromCode(int sourceType) {
        RealNamePassSourceTypeEnum[] values = RealNamePassSourceTypeEnum.values();
        for (RealNamePassSourceTypeEnum realNamePassSourceTypeEnum : values) {
            if (realNamePassSourceTypeEnum.getCode() == sourceType) {
                return realNamePassSourceTypeEnum;
            }
        }
        return IDCARD;
    }
}
