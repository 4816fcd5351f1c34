/*
 * Maps contract-type integer codes to HOUSE, SHOP and OFFICE with display text. Unknown codes
 * resolve to HOUSE, and all three constants can be exported as text/value pairs for selection
 * lists.
 */
package com.caltetix.marsbase.enums;

import com.caltetix.marsbase.entitys.TextValuePair;

import java.util.ArrayList;
import java.util.List;

public enum ContractTypeEnum {

    HOUSE(1, "住宅"), SHOP(2, "商铺"), OFFICE(3, "写字楼");

    private int code;
    private String desc;

    ContractTypeEnum(int code, String desc) {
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
     * Scans values() in declaration order. A code outside 1–3, such as 0, yields HOUSE rather than
     * null.
     */
    public static ContractTypeEnum fromCode(int code) {
        for (ContractTypeEnum e : ContractTypeEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return HOUSE;
    }

    public static String getDescFrom(int code) {
        for (ContractTypeEnum item : ContractTypeEnum.values()) {
            if (item.code == code) {
                return item.getDesc();
            }
        }
        return HOUSE.getDesc();
    }


    /**
     * Builds a new list on every call, in declaration order, with desc as the text and code as the
     * value, so HOUSE comes first as (its desc, 1).
     */
    public static List<TextValuePair<Integer>> getTextValuePairList() {
        List<TextValuePair<Integer>> dataList = new ArrayList<>();
        for (ContractTypeEnum e : ContractTypeEnum.values()) {
            TextValuePair<Integer> textValuePair = new TextValuePair<Integer>(e.getDesc(), e.getCode());
            dataList.add(textValuePair);
        }
        return dataList;
    }
}
