/*
 * Enumerates payout timing options, each pairing an integer code with a Chinese label, and
 * converts codes back to constants or labels by a linear scan over values().
 */
package com.caltetix.marsbase.enums;

/**
 * 到账时间
 */

public enum ArrivalTypeEnum {
    EMPTY(-1, ""),
    NEXT_DAY(1, "次日到账"),
    TODAY(2, "当天到账"),
    FIVE_DAY(3, "五天到账");
    private int code;
    private String desc;

    ArrivalTypeEnum(int code, String desc) {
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
     * Unmatched codes fall back to NEXT_DAY: -1 yields EMPTY, but 7 yields NEXT_DAY.
     */
    public static ArrivalTypeEnum fromCode(int code) {
        for (ArrivalTypeEnum arrivalTypeEnum : ArrivalTypeEnum.values()) {
            if (arrivalTypeEnum.code == code) {
                return arrivalTypeEnum;
            }
        }
        return NEXT_DAY;
    }

    /**
     * Same scan as fromCode, but an unmatched code gets the literal below rather than any
     * constant's label.
     */
    public static String getDescFrom(int code) {
        for (ArrivalTypeEnum arrivalTypeEnum : ArrivalTypeEnum.values()) {
            if (arrivalTypeEnum.code == code) {
                return arrivalTypeEnum.getDesc();
            }
        }
        return "";
    }

}
