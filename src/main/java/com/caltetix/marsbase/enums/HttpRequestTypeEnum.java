/*
 * Maps numeric request-method values to GET (1) and POST (2) with display text.
 */
package com.caltetix.marsbase.enums;

public enum HttpRequestTypeEnum {

    GET(1, "Get方法"),POST(2, "Post方法");

    private int value;
    private String desc;

    HttpRequestTypeEnum(int value, String desc) {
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
     * Matches on the value field. Anything other than 1 or 2, including 0 or a negative number,
     * yields GET.
     */
    public static HttpRequestTypeEnum fromValue(int value) {
        for (HttpRequestTypeEnum t : HttpRequestTypeEnum.values()) {
            if (t.value == value) {
                return t;
            }
        }
        return GET;
    }
}
