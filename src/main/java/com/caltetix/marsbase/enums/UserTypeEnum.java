/*
 * User types; personal users carry code 1, the only value.
 */
package com.caltetix.marsbase.enums;

public enum UserTypeEnum {
    PERSONAL(1);

    private int code;

    UserTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
