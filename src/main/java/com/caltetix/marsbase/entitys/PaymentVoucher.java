/*
 * Holds the data for one payment voucher: order number, payee and payer, a bank record id with the
 * last four card digits, rent and fee amounts, two state codes and three timestamps. Helpers
 * format the payee line and the two amounts as text and give a fixed status label.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.data.SystemService;

public class PaymentVoucher {

	private String orderNo = "";               //订单编号
	private String payeeName = "";             //收款账户名   
	private int payeeBankId = 0;               //信用卡银行t-6的数据库record id
	private String payeeLastFourCardNo = "";   //收款账户卡号后四位
	private Double amountMoney = 0.0;          //租金金额
	private Double handleMoney = 0.0;          //手续费
	private String payerName = "";             //付款方
	/**
	 * orderState and capitalState have no initializer and start at 0; no helper here reads them.
	 */
	private int orderState;                    //订单状态  
	private int capitalState;				   //交易状态 @PayStatusEnum
	private String createTime = "";            //创建时间 
	private String payedTime = "";             //支付时间
	private String payoutTime = "";            //交易完成 时间
	
	
	
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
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
	public String getPayeeLastFourCardNo() {
		return payeeLastFourCardNo;
	}
	public void setPayeeLastFourCardNo(String payeeLastFourCardNo) {
		this.payeeLastFourCardNo = payeeLastFourCardNo;
	}
	public Double getAmountMoney() {
		return amountMoney;
	}
	public void setAmountMoney(Double amountMoney) {
		this.amountMoney = amountMoney;
	}
	public Double getHandleMoney() {
		return handleMoney;
	}
	public void setHandleMoney(Double handleMoney) {
		this.handleMoney = handleMoney;
	}
	public String getPayerName() {
		return payerName;
	}
	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public int getCapitalState() {
		return capitalState;
	}
	public void setCapitalState(int capitalState) {
		this.capitalState = capitalState;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getPayedTime() {
		return payedTime;
	}
	public void setPayedTime(String payedTime) {
		this.payedTime = payedTime;
	}
	public String getPayoutTime() {
		return payoutTime;
	}
	public void setPayoutTime(String payoutTime) {
		this.payoutTime = payoutTime;
	}
	
	/**
	 * Looks the bank up with SystemService.getCreditCardBy and masks the card as three asterisks
	 * plus the stored digits, giving a shape like "name (bank ***1234)".
	 */
	public String getPayeeDetailInfo(){
		return payeeName +" ("+ SystemService.getCreditCardBy(payeeBankId).getName() +" ***"+ payeeLastFourCardNo +")";
	}
	
	/**
	 * Appends the yuan sign to the Double's text, so 2500.0 shows as "2500.0元"; getHandleMoneyStr
	 * does the same for the fee.
	 */
	public String getAmountStr(){
		return amountMoney +"元";
	}
	
	public String getHandleMoneyStr(){
		return handleMoney +"元";
	}
	
	/**
	 * Returns the same success text whatever the two state fields hold.
	 */
	public String getOrderStateStr(){
		return "交易成功";
	}

	
	
}
