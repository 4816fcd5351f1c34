/*
 * Builds the question-and-answer list from a fixed table, keeping the table's order; each call
 * makes a new list.
 */
package com.caltetix.data;

import com.caltetix.marsbase.entitys.CommonProblem;

import java.util.ArrayList;

/**
 * The online service's frequently asked questions with their answers.
 */
public class CommonProblemProvider {

    public static ArrayList<CommonProblem> getCommonProblemList() {
        // Each row is a pair: index 0 is passed as CommonProblem's first argument and index 1 as
        // its second, so every row needs both entries.
        String[][] problems = {
                {"如何用信用卡交房租？", "登录后填写租约和房东的收款账号，在首页选择到账时间后点击支付即可。"},
                {"房租多久能到房东账户？", "当日到账当天打入，次日到账下一个工作日打入，五天到账五个工作日内打入。"},
                {"交房租要手续费吗？", "按到账时间收取少量手续费，五天到账免手续费，优惠券可抵扣手续费。"},
                {"可以分几次付清一期房租吗？", "可以，收银台可输入不超过剩余金额的任意金额，剩余部分稍后再付。"},
                {"为什么要实名认证？", "为保障资金安全，付租前需完成实名认证，认证后可提高支付限额。"},
                {"如何修改房东的收款账号？", "在我的租约中打开租约详情，点击房东账号即可修改。"}
        };
        ArrayList<CommonProblem> list = new ArrayList<>();
        for (String[] problem : problems) {
            list.add(new CommonProblem(problem[0], problem[1]));
        }
        return list;
    }
}
