/*
 * Maps certification status codes 0, 1, 2, 4 and 8 to Chinese labels, with setters on each
 * constant and a lookup from a raw code.
 */
package com.caltetix.marsbase.enums;

public enum CertStatusEnum {
	WAITING(0,"等待认证"),
    NOT_AUDITED(1, "未认证"),
    AUDITING(2, "认证中"),
    SUCCESS(4, "已认证"),
    FAILURE(8, "认证不通过");

    private int code;
    private String desc;

    CertStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Scans values() comparing getCode(); an unmatched code such as 3 returns NOT_AUDITED rather
     * than null.
     */
    public static CertStatusEnum getCertStatusEnumFrom(int certStatusCode) {
        for (CertStatusEnum certStatusEnum : CertStatusEnum.values()) {
            if (certStatusEnum.getCode() == certStatusCode) {
                return certStatusEnum;
            }
        }
        return CertStatusEnum.NOT_AUDITED;
    }
}
