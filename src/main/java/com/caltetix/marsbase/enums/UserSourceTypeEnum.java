/*
 * User source codes; the new Android app is 4, given as text.
 */
package com.caltetix.marsbase.enums;

public enum UserSourceTypeEnum {
    NEW_Android_APP(4);

    private int code;

    UserSourceTypeEnum(int code) {
        this.code = code;
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }
}
