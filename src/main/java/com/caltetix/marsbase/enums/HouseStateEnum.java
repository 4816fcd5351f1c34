/*
 * Maps house state codes to ACTIVE (1) and DEACTIVE (2) with display text.
 */
package com.caltetix.marsbase.enums;

public enum HouseStateEnum {

    ACTIVE(1, "正常"),
    DEACTIVE(2, "删除"),
    ;

    private int code;
    private String desc;

    HouseStateEnum(int code, String desc) {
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
     * An unmatched value such as 0 returns null, unlike most lookups in this package, so callers
     * must check the result before using it.
     */
    public static HouseStateEnum fromValue(int value) {
        for (HouseStateEnum t : HouseStateEnum.values()) {
            if (t.code == value) {
                return t;
            }
        }
        return null;
    }
}
