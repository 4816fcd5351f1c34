/*
 * Order types; the only one, paying rent, has code 1.
 */
package com.caltetix.marsbase.enums;

public enum OrderTypeEnum {
    PAY_RENT(1);

    private int code;

    OrderTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
