/*
 * Who edited a payee: the system as code 1, the user as 2.
 */
package com.caltetix.marsbase.enums;

public enum PayeeEditTypeEnum {
    SYSTEM(1), USER(2);

    private int code;

    PayeeEditTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
