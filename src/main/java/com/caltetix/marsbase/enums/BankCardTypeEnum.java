/*
 * Bank card kinds: credit card as code 1, payee bank as 2.
 */
package com.caltetix.marsbase.enums;

public enum BankCardTypeEnum {
    CREDIT_CARD(1), PAYEE_BANK(2);

    private int code;

    BankCardTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
