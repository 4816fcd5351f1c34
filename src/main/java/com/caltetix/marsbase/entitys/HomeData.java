/*
 * Holds a house name, the current BillingPlan, a list of billing periods stored as string maps,
 * the contract state and the payee name. The two billing-cycle methods link the current plan to
 * its period number by matching the plan's begin-end string against each map's "beginEndDate"
 * entry, so both need billingPlan and beginEndDateList to be set.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.ContractStateEnum;
import com.caltetix.marsbase.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class HomeData {
    private String houseName;
    private List<Map<String,String>> beginEndDateList;//账单计划列表
    private BillingPlan billingPlan;//当前账单
    private int contractState;
    private String payeeName;

    public int getContractState() {
        return contractState;
    }

    public void setContractState(int contractState) {
        this.contractState = contractState;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public List<Map<String, String>> getBeginEndDateList() {
        return beginEndDateList;
    }

    public void setBeginEndDateList(List<Map<String, String>> beginEndDateList) {
        this.beginEndDateList = beginEndDateList;
    }

    public BillingPlan getBillingPlan() {
        return billingPlan;
    }

    public void setBillingPlan(BillingPlan billingPlan) {
        this.billingPlan = billingPlan;
    }

    //当前期数字符串
    public String formatedCurrentBillingCycleNum(){
        // Returns the first matching entry's "billingCycleNum" as "第N期", so a match holding "3"
        // gives "第3期". When no entry matches, it falls back to "第1期".
        String planBeginEndDateString = this.getBillingPlan().getPlanBeginEndDateString();
        for (int i = 0; i < beginEndDateList.size(); i++) {
            Map<String,String> map = beginEndDateList.get(i);
            if (planBeginEndDateString.equals(map.get("beginEndDate"))){
                return String.format("第%s期",map.get("billingCycleNum"));
            }
        }
        return String.format("第%s期",1);
    }

    /**
     * Unlike the formatter, this keeps scanning, so the last matching entry wins. No match leaves
     * the plan's number untouched, and a non-numeric "billingCycleNum" makes Integer.parseInt
     * throw NumberFormatException.
     */
    public void setCurrentBillingCycleNum(){
        String planBeginEndDateString = this.getBillingPlan().getPlanBeginEndDateString();
        for (int i = 0; i < beginEndDateList.size(); i++) {
            Map<String,String> map = beginEndDateList.get(i);
            if (planBeginEndDateString.equals(map.get("beginEndDate"))){
                billingPlan.setBillingCycleNum(Integer.parseInt(map.get("billingCycleNum")));
            }
        }
    }

    public boolean isContractFailure(){
        return contractState == ContractStateEnum.AUDIT_FAILURE.getCode();
    }

    /**
     * The name counts as present unless StringUtil.isNullOrEmpty reports it null or empty.
     */
    public boolean hasHouseName(){
        return !StringUtil.isNullOrEmpty(houseName);
    }


}
