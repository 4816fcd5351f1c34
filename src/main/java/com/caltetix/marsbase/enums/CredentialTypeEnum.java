/*
 * Maps credential-type codes 1 and 2 to IDCARD and MILITARY_ID with display text.
 */
package com.caltetix.marsbase.enums;

public enum CredentialTypeEnum {

    IDCARD(1, "身份证"), MILITARY_ID(2, "军官证");

    private int code;
    private String desc;

    CredentialTypeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Any code other than 1 or 2 falls back to IDCARD, so the result is never null.
     */
    public static CredentialTypeEnum from(int code) {
        for (CredentialTypeEnum t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return IDCARD;
    }
}
