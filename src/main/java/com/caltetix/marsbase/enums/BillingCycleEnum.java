/*
 * Lists rent payment cycles whose codes equal the cycle length in months (1, 2, 3, 6, 12), each
 * with a Chinese label. Codes convert back to constants, to label/code pairs for selection lists,
 * or to a drawable resource id.
 */
package com.caltetix.marsbase.enums;

import com.caltetix.marsbase.R;
import com.caltetix.marsbase.entitys.TextValuePair;

import java.util.ArrayList;
import java.util.List;

public enum BillingCycleEnum {
    MONTHLY(1, "月付"),
    TWO_MONTHS(2, "两月付"),
    THREE_MONTHS(3, "季付"),
    SIX_MONTHS(6, "半年付"),

    YEARLY(12, "年付");

    private int code;
    private String desc;

    BillingCycleEnum(int code, String desc) {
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
     * Unknown codes fall back to THREE_MONTHS, so 4 or 0 becomes the quarterly cycle.
     */
    public static BillingCycleEnum fromCode(int code) {
        for (BillingCycleEnum billingCycleEnum : BillingCycleEnum.values()) {
            if (billingCycleEnum.code == code) {
                return billingCycleEnum;
            }
        }
        return THREE_MONTHS;
    }

    /**
     * Builds a fresh list in declaration order, one pair per constant, with the label as text and
     * the code as value.
     */
    public static List<TextValuePair<Integer>> getTextValuePairList() {
        List<TextValuePair<Integer>> dataList = new ArrayList<>();
        for (BillingCycleEnum e : BillingCycleEnum.values()) {
            TextValuePair<Integer> textValuePair = new TextValuePair<>(e.getDesc(), e.getCode());
            dataList.add(textValuePair);
        }
        return dataList;
    }

    /**
     * Compares the raw code against each constant's code and returns an R.mipmap id; codes
     * matching nothing share the yearly image, e.g. 4 returns item_year_pay.
     */
    public static int getBillingCycleImageViewBy(int billingCycle) {
        int iv;
        if (billingCycle == THREE_MONTHS.getCode()) {
            iv = R.mipmap.item_season_pay;
        } else if (billingCycle == BillingCycleEnum.MONTHLY.getCode()) {
            iv = R.mipmap.item_month_pay;
        } else if (billingCycle == BillingCycleEnum.TWO_MONTHS.getCode()) {
            iv = R.mipmap.item_two_month_pay;
        } else if (billingCycle == BillingCycleEnum.SIX_MONTHS.getCode()) {
            iv = R.mipmap.item_half_year_pay;
        } else if (billingCycle == BillingCycleEnum.YEARLY.getCode()) {
            iv = R.mipmap.item_year_pay;
        } else {
            iv = R.mipmap.item_year_pay;
        }
        return iv;
    }
}
