/*
 * Order list filters 0, 1 and 2; getCodeStr gives each code as a decimal string.
 */
package com.caltetix.marsbase.enums;

public enum OrderBriefTypeEnum {
    ALL(0), PROCESSING(1), COMPLETE(2);

    private int code;

    OrderBriefTypeEnum(int code) {
        this.code = code;
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }
}
