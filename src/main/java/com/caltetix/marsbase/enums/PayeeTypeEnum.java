/*
 * Maps payee-type codes to PERSONAL (1) and COMPANY (2) with display text, resolves codes with a
 * PERSONAL fallback, and exports both as text/value pairs.
 */
package com.caltetix.marsbase.enums;

import com.caltetix.marsbase.entitys.TextValuePair;

import java.util.ArrayList;
import java.util.List;

public enum PayeeTypeEnum {

    PERSONAL(1, "个人"), COMPANY(2, "公司");

    private int code;
    private String desc;

    PayeeTypeEnum(int code, String desc) {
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
     * Any value other than 1 or 2 returns PERSONAL.
     */
    public static PayeeTypeEnum fromValue(int value) {
        for (PayeeTypeEnum t : values()) {
            if(t.code==value){
                return t;
            }
        }
        return PERSONAL;
    }

    /**
     * Returns the text directly, giving PERSONAL's desc for unknown input. The name ends in a
     * lowercase "from", unlike getDescFrom in the other enums.
     */
    public static String getDescfrom(int payeeType) {
        for (PayeeTypeEnum item : PayeeTypeEnum.values()) {
            if (item.code == payeeType) {
                return item.getDesc();
            }
        }
        return PERSONAL.getDesc();
    }


    /**
     * Builds a new list per call: (PERSONAL's desc, 1) comes first, then (COMPANY's desc, 2).
     */
    public static List<TextValuePair<Integer>> getTextValuePairList() {
        List<TextValuePair<Integer>> dataList = new ArrayList<>();
        for (PayeeTypeEnum e : PayeeTypeEnum.values()) {
            TextValuePair<Integer> textValuePair = new TextValuePair<Integer>(e.getDesc(), e.getCode());
            dataList.add(textValuePair);
        }
        return dataList;
    }

}
