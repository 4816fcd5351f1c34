/*
 * Create or edit action, carrying the int code 1 or 2.
 */
package com.caltetix.marsbase.enums;

public enum ActionTypeEnum {
    CREATE(1), EDIT(2);

    private int code;

    ActionTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
