/*
 * Maps house-type codes to HOUSE, SHOP and OFFICE, with the same codes and texts as
 * ContractTypeEnum, and offers lookups that default to HOUSE.
 */
package com.caltetix.marsbase.enums;

public enum HouseTypeEnum {
    HOUSE(1, "住宅"), SHOP(2, "商铺"), OFFICE(3, "写字楼");

    private int code;
    private String desc;

    HouseTypeEnum(int code, String desc) {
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
     * Returns HOUSE for any code outside 1–3.
     */
    public static HouseTypeEnum fromCode(int code) {
        for (HouseTypeEnum e : HouseTypeEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return HOUSE;
    }

    /**
     * Runs the same scan as fromCode but returns the text directly. For example, 2 gives SHOP's
     * desc and 9 gives HOUSE's desc.
     */
    public static String getDescFrom(int houseTypeCode) {
        for (HouseTypeEnum item : values()) {
            if (item.code == houseTypeCode) {
                return item.getDesc();
            }
        }
        return HOUSE.getDesc();
    }
}
