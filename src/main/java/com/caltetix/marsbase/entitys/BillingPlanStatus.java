/*
 * Carries the status of a billing plan after a payment step: order, pay, plan and contract states,
 * plus hints for follow-up actions. The is* methods group planState codes into outcomes. Failure
 * includes withdrawing, which in turn includes withdrawn, and success includes complete. The
 * isNeed* methods turn a non-empty string or a non-zero payee id into a pending action.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.ContractStateEnum;
import com.caltetix.marsbase.enums.OrderStatusEnum;
import com.caltetix.marsbase.enums.PlanStateEnum;
import com.caltetix.marsbase.utils.StringUtil;

public class BillingPlanStatus {

    private int orderState;
    private int payStatus;
    /**
     * Defaults to PAID, so a new instance reports isPaid until a state is set.
     */
    private int planState = PlanStateEnum.PAID.getCode();
    private String orderNo = "";
    //合同uuid
    private String contractUUID = "";
    //合同状态
    private int contractState;
    //是否需要实名认证
    private boolean needRealNameAudit = false;

    /**
     * 0 means no payee change, which is exactly what isNeedModifyPayee tests.
     */
    private long payeeId = 0;

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getPlanState() {
        return planState;
    }

    public void setPlanState(int planState) {
        this.planState = planState;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getContractState() {
        return contractState;
    }

    public void setContractState(int contractState) {
        this.contractState = contractState;
    }

    public String getContractUUID() {
        return contractUUID;
    }

    public void setContractUUID(String contractUUID) {
        this.contractUUID = contractUUID;
    }

    public boolean isNeedRealNameAudit() {
        return needRealNameAudit;
    }

    public void setNeedRealNameAudit(boolean needRealNameAudit) {
        this.needRealNameAudit = needRealNameAudit;
    }

    public long getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(long payeeId) {
        this.payeeId = payeeId;
    }

    public boolean isCheckOrder() {
        // An orderNo that is neither null nor empty means the order should be checked.
        return !StringUtil.isNullOrEmpty(orderNo);
    }

    public boolean isNeedAddContract() {
        return !StringUtil.isNullOrEmpty(contractUUID);
    }

    public boolean isNeedModifyPayee() {
        return payeeId != 0;
    }

    public boolean isPaid() {
        return planState == PlanStateEnum.PAID.getCode();
    }

    public boolean isAuditing() {
        // Any code above PAID counts, so the result depends on how PlanStateEnum numbers the other
        // states.
        return planState > PlanStateEnum.PAID.getCode();
    }

    public boolean isFailed() {
        // Withdrawing and withdrawn plans count as failed too.
        return planState == PlanStateEnum.FAILURE.getCode() || isWithdrawing();
    }

    public boolean isWithdrawing() {
        return isWithdrawed() || planState == PlanStateEnum.WITHDRAWING.getCode();
    }

    public boolean isWithdrawed() {
        return planState == PlanStateEnum.WITHDRAWED.getCode();
    }

    public boolean isSuccess() {
        // Complete plans also count as successful.
        return planState == PlanStateEnum.SUCCESS.getCode() || isComplete();
    }

    public boolean isComplete() {
        return planState == PlanStateEnum.COMPLETE.getCode();
    }

    public String getPayeeIdStr() {
        return payeeId + "";
    }

    public boolean isCancelOrder(){
        // Both must hold: the plan is withdrawing or withdrawn, and the order state is at or past
        // USER_CANCEL in OrderStatusEnum's numbering.
        return isWithdrawing() && orderState >= OrderStatusEnum.USER_CANCEL.getCode();
    }

    public String getOrderStatusDesc(){
        return OrderStatusEnum.getDescFrom(orderState);
    }

    public boolean isUserCancel(){
        return orderState == OrderStatusEnum.USER_CANCEL.getCode();
    }

    public boolean isFailedContract() {
        // Only the AUDIT_FAILURE contract state counts; every other state returns false.
        return getContractState() == ContractStateEnum.AUDIT_FAILURE.getCode();
    }

}
