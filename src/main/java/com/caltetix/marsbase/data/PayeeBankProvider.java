/*
 * Builds a fixed payee-bank table once, when the class loads, and serves it both as an ordered
 * list and as a map keyed by bank id. Both hold the same BankCard objects.
 */
package com.caltetix.marsbase.data;

import com.caltetix.marsbase.entitys.BankCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayeeBankProvider {
    private static Map<Integer, BankCard> map = new HashMap<>();
    private static ArrayList<BankCard> payeeBanks;

    static {
        // Row layout is {id, name, code, limit text, supports real-name audit}. The casts below
        // depend on these positions, and a wrong type throws ClassCastException at class load.
        Object[][] banks = {
                {12, "建设银行", "CCB", "单笔限额20000元，单日限额30000元", true},
                {16, "招商银行", "CMB", "单笔限额20000元，单日限额30000元", false},
                {5, "农业银行", "ABC", "单笔限额500元，单日限额5000元", true},
                {4, "工商银行", "ICBC", "单笔限额10000元，单日限额10000元", true},
                {29, "平安银行", "SPAB", "单笔限额20000元，单日限额20000元", true},
                {19, "中信银行", "CITIC", "单笔限额20000元，单日限额30000元", true},
                {13, "光大银行", "CEB", "单笔限额20000元，单日限额30000元", true},
                {9, "中国银行", "BOC", "单笔限额10000元，单日限额10000元", true},
                {17, "民生银行", "CMBC", "单笔限额20000元，单日限额30000元", true},
                {33, "浦发银行", "SPDB", "单笔限额20000元，单日限额30000元", true},
                {15, "兴业银行", "CIB", "单笔限额5000元，单日限额10000元", true},
                {30, "中国邮储银行", "PSBC", "单笔限额20000元，单日限额30000元", true},
                {25, "华夏银行", "HXB", "单笔限额20000元，单日限额30000元", true},
                {20, "广发银行", "GDB", "单笔限额20000元，单日限额30000元", true},
                {22, "杭州银行", "HZCB", "单笔限额20000元，单日限额30000元", true},
                {8, "北京银行", "BJB", "单笔限额5000元，单日限额5000元", true},
                {27, "宁波银行", "NBB", "单笔限额20000元，单日限额30000元", true},
                {6, "交通银行", "COMM", "单笔限额20000元，单日限额30000元", true},
                {38, "浙江省农村信用社", "ZJNX", "单笔限额20000元，单日限额30000元", true}
        };
        payeeBanks = new ArrayList<>();
        for (int i = 0; i < banks.length; i++) {
            Object[] bank = banks[i];
            BankCard card = new BankCard();
            String icon = (String) bank[2];
            int id = (int) bank[0];
            card.setId(id);
            card.setName((String) bank[1]);
            // The code column picks the logo, and the upper-cased code becomes the card code.
            // Codes that are not recognised get EMPTY_DRAWABLE.
            card.setResId(SystemService.getBankCodeForDrawable(icon));
            card.setDescription((String) bank[3]);
            card.setCode(icon.toUpperCase());
            card.setSupportRealNameAudit((Boolean) bank[4]);
            map.put(id, card);
            payeeBanks.add(card);
        }
    }


    public static ArrayList<BankCard> getPayeeBanks() {
        // Returns the shared list itself, not a copy.
        return payeeBanks;
    }

    public static BankCard getPayeeBank(Integer id) {
        // Id 0 and unknown ids both give null. A null id throws, because the comparison with 0
        // unboxes it.
        return id == 0 ? null : map.get(id);
    }

    public static int getHuaXiaBankId() {
        // Depends on row order: index 12 is the HXB row, whose id is 25.
        return payeeBanks.get(12).getId();
    }

    public static int getBeijinBankId() {
        // Index 15 is the BJB row, whose id is 8.
        return payeeBanks.get(15).getId();
    }
}
