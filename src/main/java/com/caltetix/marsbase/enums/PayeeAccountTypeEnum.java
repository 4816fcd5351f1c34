/*
 * Payee account types; only the history account, code 2, is defined.
 */
package com.caltetix.marsbase.enums;

public enum PayeeAccountTypeEnum {
    HistoryAccount(2);

    private int code;

    PayeeAccountTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
