/*
 * Holds the full detail of one rent order and builds the texts a detail screen shows: payee line,
 * paid months, fees, the amount still due and a status line. Money fields are boxed Doubles
 * starting at 0.0, and the arithmetic helpers unbox them, so setting any of them to null makes
 * those helpers throw NullPointerException. Status helpers compare orderState and payStatus with
 * OrderStatusEnum and PayStatusEnum codes, several by greater-than, so they depend on those codes'
 * numeric order.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.enums.ArrivalTypeEnum;
import com.caltetix.marsbase.enums.OrderStatusEnum;
import com.caltetix.marsbase.enums.PayStatusEnum;
import com.caltetix.marsbase.utils.StringUtil;

public class OrderDetail {

	private long orderId = 0;
	private String orderNo = ""; // 订单编号
	private Double amountMoney = 0.0; // 租金金额
	private Double paidMoney = 0.0; // 已付金额
    private String payeeName = ""; // 收款方 (收款账户名称)
    private int payeeBankId = 0; // 收款银行 caltetix-utils 的id
    private int arrivalType = ArrivalTypeEnum.TODAY.getCode();
    private String payeeCardNo = ""; // 收款方 (收款银行账号后几位)
    private String payMonthBegin = ""; // 所付月份开始
    private String payMonthEnd = ""; // 所付月份结束
    private Double handleMoney = 0.0; // 手续费减免之前的费率
    private Double disCountAmount = 0.0; // 抵用卷抵扣金额
    private String createTime = ""; // 创建时间
    private String houseAddr = ""; // 地址
    /**
     * orderState and payStatus have no initializer, so they start at 0.
     */
    private int orderState;
    private int payStatus;
    private String contractUUID = "";
    public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public Double getAmountMoney() {
		return amountMoney;
	}
	public void setAmountMoney(Double amountMoney) {
		this.amountMoney = amountMoney;
	}
	public Double getPaidMoney() {
		return paidMoney;
	}
	public void setPaidMoney(Double paidMoney) {
		this.paidMoney = paidMoney;
	}
	public String getPayeeName() {
		return payeeName;
	}
	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}
	public int getPayeeBankId() {
		return payeeBankId;
	}
	public void setPayeeBankId(int payeeBankId) {
		this.payeeBankId = payeeBankId;
	}
	
	public String getPayeeCardNo() {
		return payeeCardNo;
	}
	public void setPayeeCardNo(String payeeCardNo) {
		this.payeeCardNo = payeeCardNo;
	}
	public String getPayMonthBegin() {
		return payMonthBegin;
	}
	public void setPayMonthBegin(String payMonthBegin) {
		this.payMonthBegin = payMonthBegin;
	}
	public String getPayMonthEnd() {
		return payMonthEnd;
	}
	public void setPayMonthEnd(String payMonthEnd) {
		this.payMonthEnd = payMonthEnd;
	}
	public Double getHandleMoney() {
		return handleMoney;
	}
	public void setHandleMoney(Double handleMoney) {
		this.handleMoney = handleMoney;
	}
	public Double getDisCountAmount() {
		return disCountAmount;
	}
	public void setDisCountAmount(Double disCountAmount) {
		this.disCountAmount = disCountAmount;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getHouseAddr() {
		return houseAddr;
	}
	public void setHouseAddr(String houseAddr) {
		this.houseAddr = houseAddr;
	}
	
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

    public String getContractUUID() {
        return contractUUID;
    }

    public void setContractUUID(String contractUUID) {
        this.contractUUID = contractUUID;
    }

    /**
     * True when contractUUID holds text, as judged by StringUtil.isNullOrEmpty; the default empty
     * string gives false.
     */
    public boolean isNeedAddContract(){
        return !StringUtil.isNullOrEmpty(contractUUID);
    }
	
	
	/**
	 * Tests in order: CHARGED shows the paid amount; AWAIT with WAITING shows the await
	 * description; AUDITING shows its description; a finished order shows the completed text; a
	 * state above AUDITING shows the payment description if payStatus is at or past WITHDRAWING,
	 * else the bank-processing text for SUCCESS or the order description; the USER_CANCEL test is
	 * reached only for states not above AUDITING; the last fallback is the payment description.
	 * Each result ends in " >".
	 */
	public String getOrderStateDesc(){
		return payStatus == PayStatusEnum.CHARGED.getCode() ? "已付 "+paidMoney +" 元 >" : orderState == OrderStatusEnum.AWAIT.getCode() && payStatus == PayStatusEnum.WAITING.getCode() ? OrderStatusEnum.AWAIT.getDesc() +" >" :
			 orderState == OrderStatusEnum.AUDITING.getCode() ? OrderStatusEnum.getDescFrom(orderState) +" >" : isFinishOrder() ? "交易完成 >"
					: orderState > OrderStatusEnum.AUDITING.getCode() ? payStatus >= PayStatusEnum.WITHDRAWING.getCode() ?
							PayStatusEnum.getDescFrom(payStatus) +" >" : orderState ==OrderStatusEnum.SUCCESS.getCode() ? "银行处理中 >" : OrderStatusEnum.getDescFrom(orderState) +" >" :
							orderState >= OrderStatusEnum.USER_CANCEL.getCode() ? payStatus >= PayStatusEnum.WITHDRAWING.getCode()?
									PayStatusEnum.getDescFrom(payStatus)+" >" : OrderStatusEnum.getDescFrom(orderState) +" >" : PayStatusEnum.getDescFrom(payStatus) +" >";
		
	}
	
	
	/**
	 * Joins the payee name, the bank name that SystemService finds for payeeBankId and the card
	 * number as StringUtil.getBankCardNum formats it, the last two inside parentheses.
	 */
	public String getPayeeDetail(){
		return payeeName +" ("+ SystemService.getPayeeBankBy(payeeBankId).getName() + StringUtil.getBankCardNum(payeeCardNo) +")";
	}
	
	public String getPayTime(){
		return payMonthBegin +"-"+ payMonthEnd;
	}
	
	/**
	 * Numeric addition happens before concatenation, so a handleMoney of 5.0 and a disCountAmount
	 * of 2.0 give "7.0元".
	 */
	public String getServiceFee(){
		return handleMoney + disCountAmount +"元";
	}
	
	public String getUseCoupon(){
		return "-" + disCountAmount + "元";
	}
	
	/**
	 * Subtracts before concatenating: an amount of 3000.0 with 1000.0 already paid gives
	 * "2000.0元".
	 */
	public String getPayAmountStr(){
		return amountMoney - paidMoney + "元";
	}
	
	/**
	 * Picks the still-to-pay label once paidMoney is above zero, else the payment-amount label.
	 */
	public String getPayMsg(){
		return isPaid() ? "还需支付" : "付款金额";
	}
	
	private boolean isPaid(){
		return paidMoney > 0;
	}
	public int getArrivalType() {
		return arrivalType;
	}
	public void setArrivalType(int arrivalType) {
		this.arrivalType = arrivalType;
	}
	
	/**
	 * fromCode maps arrivalType back to an ArrivalTypeEnum whose description is shown; the field
	 * defaults to TODAY's code.
	 */
	public String getArriveTimeDesc(){
		return ArrivalTypeEnum.fromCode(arrivalType).getDesc();
	}
	
	
	public boolean isFinishOrder(){
		return orderState == OrderStatusEnum.SUCCESS.getCode() && payStatus == PayStatusEnum.ACCOUNTED.getCode();
	}
	
	
	public String getAmountMoneyStr(){
		return amountMoney +"";
	}
	
	public String getOrderIdStr(){
		return orderId +"";
	}

	public boolean isCancelOrder(){
		return orderState > OrderStatusEnum.FAILURE.getCode();
	}

	/**
	 * Payable only while the order awaits and payStatus is below PAID's code.
	 */
	public boolean isNeedPay(){
		return orderState == OrderStatusEnum.AWAIT.getCode() && payStatus < PayStatusEnum.PAID.getCode();
	}
	
	public boolean isCancelButtonDisable(){
		return orderState > OrderStatusEnum.SUCCESS.getCode();
	}
	
	public boolean isSuccessStatus(){
		return orderState ==  OrderStatusEnum.SUCCESS.getCode();
	}

}
