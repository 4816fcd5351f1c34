/*
 * Serializable holder for an order's id, gross and paid amounts, arrival type, a dialog flag and
 * the user's agreement list. Its helpers turn the two amounts into text or into the project's
 * BigDecimal wrapper, and derive the amount still open by subtracting paid from gross.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.ArrivalTypeEnum;
import com.caltetix.marsbase.utils.BigDecimal;

import java.io.Serializable;
import java.util.List;

public class Cashier implements Serializable {
    private long orderId = 0;
    private Double grossAmount = 0.0;
    private Double paidMoney = 0.0;
    /**
     * Defaults to the NEXT_DAY code, so isTodayArrival stays false until setArrivalType stores the
     * TODAY code.
     */
    private int ArrivalType = ArrivalTypeEnum.NEXT_DAY.getCode();
    private boolean showDialog = false;
    private List<UserAgreement> userAgreementList;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public Double getGrossAmount() {
        return grossAmount;
    }

    public void setGrossAmount(Double grossAmount) {
        this.grossAmount = grossAmount;
    }

    public Double getPaidMoney() {
        return paidMoney;
    }

    public void setPaidMoney(Double paidMoney) {
        this.paidMoney = paidMoney;
    }

    public int getArrivalType() {
        return ArrivalType;
    }

    public void setArrivalType(int arrivalType) {
        ArrivalType = arrivalType;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public List<UserAgreement> getUserAgreementList() {
        return userAgreementList;
    }

    public void setUserAgreementList(List<UserAgreement> userAgreementList) {
        this.userAgreementList = userAgreementList;
    }

    public BigDecimal formatedGrossAmount(){
        return BigDecimal.getInstance(grossAmount).toFixed(2);
    }

    public BigDecimal formatedPaidMoney(){
        return BigDecimal.getInstance(paidMoney).toFixed(2);
    }
    /**
     * String concatenation uses Double.toString, so an amount of 100 gives "100.0" and a null
     * amount gives "null"; getPaidMoneyStr behaves the same way.
     */
    public String getGrossAmountStr(){
        return "" + grossAmount;
    }
    public String getPaidMoneyStr(){
        return "" + paidMoney;
    }

    /**
     * Wraps grossAmount in the project's BigDecimal and subtracts paidMoney from it, so 100.0
     * gross and 30.0 paid give a value of 70; getMaxAmountStr concatenates that result's toString.
     */
    public BigDecimal getMaxAmount(){
        return BigDecimal.getInstance(grossAmount).subtract(paidMoney);
    }
    public String getMaxAmountStr(){
        return ""+getMaxAmount();
    }

    /**
     * Returns false both when the list was never set (null) and when it is empty.
     */
    public boolean hasHistoryCardRecord() {
        return (null != userAgreementList && !userAgreementList.isEmpty());
    }

    public String getOrderIdStr(){
        return ""+orderId;
    }

    public boolean isTodayArrival() {
        return this.ArrivalType == ArrivalTypeEnum.TODAY.getCode();
    }
}
