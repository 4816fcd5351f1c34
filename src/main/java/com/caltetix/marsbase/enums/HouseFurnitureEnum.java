/*
 * Lists seven furniture or facility items with codes 1 through 7, each with display text, and
 * resolves a code back to its constant.
 */
package com.caltetix.marsbase.enums;

public enum HouseFurnitureEnum {
    TELEVISION(1, "电视"), AIR_CONDITIONING(2, "空调"), ICE_BOX(3, "冰箱"),
    WASHER(4, "洗衣机"), WATER_HEATER(5, "热水器"), BROADBAND(6, "宽带"),
    PROCH(7, "阳台");

    private int code;
    private String desc;

    HouseFurnitureEnum(int code, String desc) {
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
     * Unknown codes, including 0 and anything above 7, resolve to TELEVISION instead of null, so
     * an unmatched code cannot be told apart from a real 1.
     */
    public static HouseFurnitureEnum fromCode(int code) {
        for (HouseFurnitureEnum e : HouseFurnitureEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return TELEVISION;
    }
}
