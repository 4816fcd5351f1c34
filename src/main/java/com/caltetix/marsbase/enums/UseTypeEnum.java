/*
 * Use types; the single integral use carries code 1.
 */
package com.caltetix.marsbase.enums;

public enum UseTypeEnum {
    INTEGRAL(1);

    private int code;

    UseTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
