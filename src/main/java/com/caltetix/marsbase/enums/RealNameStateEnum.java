/*
 * Maps real-name state codes 0, 1, 2, 4 and 8 to constants with display text. A state can be
 * resolved from its code or from its constant name, and both lookups default to Nothing.
 */
package com.caltetix.marsbase.enums;

public enum RealNameStateEnum {


    Nothing(0, "等待提交认证"),
    NoAudit(1, "未认证"),
    NeedAudit(2, "待认证"),
    Pass(4, "认证通过"),
    NoPass(8, "认证不通过"),
    ;
    private final int code;
    private final String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    RealNameStateEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }


    /**
     * Nothing has code 0, so both 0 and any unmatched code such as 3 return Nothing, and the
     * result is never null.
     */
    public static RealNameStateEnum fromCode(int code) {
        RealNameStateEnum[] allValues = RealNameStateEnum.values();
        for (RealNameStateEnum state : allValues) {
            if (state.code == code) {
                return state;
            }
        }
        return Nothing;
    }

    /**
     * Matches name() ignoring case, not desc. "pass" gives Pass, while null or the display text
     * gives Nothing.
     */
    public static RealNameStateEnum fromDesc(String desc) {
        RealNameStateEnum[] allValues = RealNameStateEnum.values();
        for (RealNameStateEnum state : allValues) {
            if (state.name().equalsIgnoreCase(desc)) {
                return state;
            }
        }
        return Nothing;
    }


}
