/*
 * Holds one billing period of a contract: its amounts as BigDecimal, plan state, order number and
 * chosen arrival speed, plus helpers that turn these into display strings. Whether money has been
 * paid or an order created decides how the amounts are read. Before that, grossAmount is the rent
 * and fees are added on top. After it, grossAmount already includes other fees and commission, so
 * the rent is derived by subtracting them. Fee edits are ignored once money is paid, and the
 * arrival choice and the commission each have a reset method.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.ArrivalTypeEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.enums.PlanStateEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillingPlan implements Serializable {
    //支付账单Id
    private long id;
    //支付账单标示
    private String uuid = "";
    //合同
    private String contractUUID = "";
    //账单期数
    private int billingCycleNum = 1;
    //账单循环
    private int billingCycle;
    //已支付金额
    private BigDecimal paidMoney;
    //订单号
    private String orderNo = "";
    //支付金额
    private BigDecimal grossAmount ;
    //佣金
    private BigDecimal commission ;
    //其他费用
    private BigDecimal otherAmount ;
    //其他费用明细
    private String otherAmountDetails = "";
    //支付到账类型
    private int arrivalType;
    //账单状态
    private int planState;
    //账单计划开始时间
    private Date planBegin;
    //付款人Id
    private long owerId;
    //账单开始结束时间
    private String planBeginEndDateString = "";
    //合同类型
    private int type = ContractTypeEnum.HOUSE.getCode();

    /**
     * Reset to 0 together with commission by initCommission.
     */
    private int denomination = 0;

    /**
     * Stored choice flag. isChooseArriveTime falls back to it only when the arrival type is not
     * FIVE_DAY and no order exists.
     */
    private boolean isChooseArriveTime = false;
    
    public BillingPlan() {
    	// All amounts start at zero, so on a fresh plan the arithmetic and compareTo calls below
    	// do not meet a null amount.
    	paidMoney = new BigDecimal("0");
    	grossAmount = new BigDecimal("0");
    	commission = new BigDecimal("0");
    	otherAmount = new BigDecimal("0");
	}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContractUUID() {
        return contractUUID;
    }

    public void setContractUUID(String contractUUID) {
        this.contractUUID = contractUUID;
    }

    public int getBillingCycleNum() {
        return billingCycleNum;
    }

    public void setBillingCycleNum(int billingCycleNum) {
        this.billingCycleNum = billingCycleNum;
    }

    public int getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(int billingCycle) {
        this.billingCycle = billingCycle;
    }

    public BigDecimal getPaidMoney() {
        return paidMoney;
    }

    public void setPaidMoney(BigDecimal paidMoney) {
        this.paidMoney = paidMoney;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPlanBeginEndDateString() {
        return planBeginEndDateString;
    }

    public void setPlanBeginEndDateString(String planBeginEndDateString) {
        this.planBeginEndDateString = planBeginEndDateString;
    }

    public BigDecimal getGrossAmount() {
        return grossAmount;
    }

    public void setGrossAmount(BigDecimal grossAmount) {
        this.grossAmount = grossAmount;
    }

    public BigDecimal getCommission() {
        return commission;
    }

    public void setCommission(BigDecimal commission) {
        this.commission = commission;
    }

    public BigDecimal getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(BigDecimal otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getOtherAmountDetails() {
        return otherAmountDetails;
    }

    public void setOtherAmountDetails(String otherAmountDetails) {
        this.otherAmountDetails = otherAmountDetails;
    }

    public int getArrivalType() {
        return arrivalType;
    }

    public void setArrivalType(int arrivalType) {
        this.arrivalType = arrivalType;
    }

    public int getPlanState() {
        return planState;
    }

    public void setPlanState(int planState) {
        this.planState = planState;
    }

    public Date getPlanBegin() {
        return planBegin;
    }

    public void setPlanBegin(Date planBegin) {
        this.planBegin = planBegin;
    }

    public long getOwerId() {
        return owerId;
    }

    public void setOwerId(long owerId) {
        this.owerId = owerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setArrivalTypeFrom(int chooseType) {
        // Stores the code of whatever constant ArrivalTypeEnum.fromCode resolves, rather than the
        // raw choice.
        this.arrivalType = ArrivalTypeEnum.fromCode(chooseType).getCode();
    }

    public String getArrivalTypeStr() {
        return this.arrivalType + "";
    }

    public String formatedPaidMoney() {
        return String.valueOf(this.paidMoney);
    }

    public String formatedRentAmount() {
        return "￥" + getRentAmountStr();
    }

    public String getRentAmountStr() {
        // Example: gross 1000, other 50, commission 10. Paid or ordered gives "940" because gross
        // already holds the fees; otherwise the result is "1000".
        if (hasPaidMoney() || this.hasCreateOrder()) {
            return grossAmount.subtract(otherAmount).subtract(commission) + "";
        }
        return grossAmount + "";
    }


    public String formatedShouldPayAmount() {
        // Mirror of getRentAmountStr. With the same numbers, paid or ordered shows ￥ 1000, and
        // otherwise ￥ 1060, which is the rent plus fees.
        if (hasPaidMoney() || this.hasCreateOrder()) {
            return "￥ " + grossAmount;

        }
        return "￥ " + grossAmount.add(otherAmount).add(commission);

    }

    public boolean hasPaidMoney() {
        // Both conditions are needed: a state past UNPAID alone, or a positive paidMoney alone, is
        // not enough. The amount is compared as a float.
        return planState > PlanStateEnum.UNPAID.getCode() && paidMoney.floatValue() > 0.0f;
    }

    public boolean isNoFinishPay() {
        // The float comparison ignores scale, so 100 and 100.00 count as equal here and in
        // isFinishPaid.
        return paidMoney.floatValue() < grossAmount.floatValue();
    }

    public void setOtherAmountFrom(String amountStr) {
        // Once money is paid the fee is fixed and new input is ignored.
        if (!hasPaidMoney()) {
            this.setOtherAmount(getOtherAmount(amountStr));
        }
    }
    private BigDecimal getOtherAmount(String amountStr){
        // amountStr must be non-null. "" and "." mean zero. A trailing dot, as in "12.", is
        // dropped so that "12" parses. Other text goes to BigDecimal, which throws
        // NumberFormatException if it is not a number.
        if(amountStr.equals(".") || amountStr.isEmpty()){
            return new BigDecimal("0");
        }else if(amountStr.indexOf(".") == amountStr.length()-1){
            return  new BigDecimal(amountStr.replace(".", ""));
        } else {
            return new BigDecimal(amountStr.isEmpty() ? "0" : amountStr);
        }
    }
    public boolean hasChangedOtherAmount(String newStr){
        BigDecimal otherAmountNew = getOtherAmount(newStr);
        // compareTo ignores scale, so "5" against a stored 5.00 does not count as a change.
        return otherAmount.compareTo(otherAmountNew) != 0;
    }

    public String getOtherAmountString() {
        // Zero becomes an empty string, while getOtherAmountStr below always returns the number,
        // "0" included.
        if (this.otherAmount.compareTo(new BigDecimal("0")) == 0) {
            return "";
        }
        return this.otherAmount + "";
    }

    public String getOtherAmountStr() {
        return this.otherAmount + "";
    }

    public String getArrivalTypeDesc() {
        return ArrivalTypeEnum.getDescFrom(arrivalType);
    }

    public boolean isTodayArrive() {
        return arrivalType == ArrivalTypeEnum.TODAY.getCode();
    }

    public boolean isFinishPaid() {
        return paidMoney.floatValue() == grossAmount.floatValue();
    }

    public String getPaidBillingCycleStr() {
        // Cancelled or withdrawing plans get the paid suffix after the period number; other plans
        // show only the period number.
        return isCancelOrder() ?
                "第" + billingCycleNum + "期已付" :
                "第" + billingCycleNum + "期";
    }
    public boolean planBeginEndDateStringIsEquals(String currentBeginEndDateString){
        return this.planBeginEndDateString.equals(currentBeginEndDateString);
    }

    public boolean isNextDayArrival() {
        return arrivalType == ArrivalTypeEnum.NEXT_DAY.getCode();
    }

    public boolean isTodayArrival() {
        return arrivalType == ArrivalTypeEnum.TODAY.getCode();
    }

    public String getBankMsg() {
        // Today gives the one-working-day message, next day gives one to two days, and any other
        // arrival type gives the five-working-day text.
        return isTodayArrive() ? "房租将在1个工作日内到达房东账户,节假日顺延,请注意查看到账信息" :
                isNextDayArrival() ? "房租将在1-2个工作日内到达房东账户,节假日顺延,请注意查看到账信息" : "房租将在5个工作日内到达房东账户,节假日顺延,请注意查看到账信息";
    }

    public boolean isChooseArriveTime() {
        // Parsed as (FIVE_DAY or order created) ? true : stored flag. It is true if either holds,
        // and otherwise returns the flag.
        return arrivalType == ArrivalTypeEnum.FIVE_DAY.getCode() || hasCreateOrder() ? true : this.isChooseArriveTime;
    }

    public void initArrivalType() {
        // Clearing the flag and setting EMPTY together return the arrival choice to its unchosen
        // state, unless an order already exists.
        setIsChooseArriveTime(false);
        setArrivalType(ArrivalTypeEnum.EMPTY.getCode());

    }
    public void initCommission() {
        setCommission(new BigDecimal("0"));
        setDenomination(0);
    }

    public int getDenomination() {
        return denomination;
    }

    public void setDenomination(int denomination) {
        this.denomination = denomination;
    }

    public void setIsChooseArriveTime(boolean isChooseArriveTime) {
        this.isChooseArriveTime = isChooseArriveTime;
    }

    public void setCommissionAfter(int denomination,BigDecimal commission) {
        // Commission 10.5 with denomination 10 keeps 0.5; a commission not above the denomination
        // resets both to 0. Commission 30 with denomination 10 gives 20. The denomination field is left
        // unchanged on that branch.
        if(commission.compareTo(BigDecimal.valueOf(denomination)) > 0) {
            this.commission = commission.subtract(BigDecimal.valueOf(denomination));
        }else{
            this.initCommission();
        }
    }

    public boolean hasCreateOrder() {
        // Only the exact string "-1" means no order. The default empty orderNo counts as an order
        // created, and a null orderNo would throw.
        return !orderNo.equals("-1");
    }
    public boolean noCreateOrder() {
        return  orderNo.equals("-1");
    }
    public boolean isUnpaid(){
        return this.planState == PlanStateEnum.UNPAID.getCode();
    }

    public boolean isCancelOrder(){
        // Relies on PlanStateEnum code order: every state whose code is at or above WITHDRAWING
        // counts as cancelled.
        return this.planState >= PlanStateEnum.WITHDRAWING.getCode();
    }

    public String getBillingCycleNumStr(){
        // For example, period 3 gives "第3期".
        return String.format("第%s期",this.billingCycleNum);
    }
}
