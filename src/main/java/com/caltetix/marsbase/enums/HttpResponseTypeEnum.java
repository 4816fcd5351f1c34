/*
 * Marks whether a response is handled as a string (1) or as bytes (2), with display text for each.
 */
package com.caltetix.marsbase.enums;

public enum HttpResponseTypeEnum {
    RESPONSE_STRING(1, "字符串"), RESPONSE_BYTES(2, "二进制");

    private int value;
    private String desc;

    HttpResponseTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Any value other than 1 or 2 falls back to RESPONSE_STRING, so 0 is treated as string
     * handling.
     */
    public static HttpResponseTypeEnum fromValue(int value) {
        for (HttpResponseTypeEnum t : HttpResponseTypeEnum.values()) {
            if (t.value == value) {
                return t;
            }
        }
        return RESPONSE_STRING;
    }
}
