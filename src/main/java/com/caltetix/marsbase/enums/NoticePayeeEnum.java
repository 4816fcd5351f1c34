/*
 * Models the two payee notification choices, codes 1 and 2, with display text, and exports them as
 * text/value pairs for selection lists.
 */
package com.caltetix.marsbase.enums;

import com.caltetix.marsbase.entitys.TextValuePair;

import java.util.ArrayList;
import java.util.List;

public enum NoticePayeeEnum {
    NOTICE_PAYEE(1, "短信通知房东"),
    NOT_NOTICE(2, "不通知房东");

    private int code;
    private String desc;

    NoticePayeeEnum(int code, String desc) {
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
     * Any unknown code, such as 0, yields NOTICE_PAYEE rather than null.
     */
    public static NoticePayeeEnum fromCode(int code) {
        for (NoticePayeeEnum e : NoticePayeeEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return NOTICE_PAYEE;
    }

    /**
     * Builds a new list per call in declaration order, with desc as text and code as value:
     * (NOTICE_PAYEE's desc, 1) comes first, then (NOT_NOTICE's desc, 2).
     */
    public static List<TextValuePair<Integer>> getTextValuePairList() {
        List<TextValuePair<Integer>> dataList = new ArrayList<>();
        for (NoticePayeeEnum e : NoticePayeeEnum.values()) {
            TextValuePair<Integer> textValuePair = new TextValuePair<Integer>(e.getDesc(), e.getCode());
            dataList.add(textValuePair);
        }
        return dataList;
    }

}
