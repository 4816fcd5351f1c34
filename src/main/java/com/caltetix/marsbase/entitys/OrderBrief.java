/*
 * Summarises one order for a list row and derives display values from its raw fields: an icon from
 * the contract type, a status text from the order and capital states, a detailed creation time and
 * an amount string. The state checks compare integers with OrderStatusEnum and PayStatusEnum
 * codes, some by greater-than, so they rely on those codes' numeric order.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.R;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.enums.OrderStatusEnum;
import com.caltetix.marsbase.enums.PayStatusEnum;
import com.caltetix.marsbase.utils.DateUtil;

public class OrderBrief {

	private String orderName = "";
	private String createTime;
	private Double amountMoney;
	private int orderState;
	private int capitalState;
	private String orderNo;
	private int type;
	
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getOrderName() {
		return orderName;
	}
	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public Double getAmountMoney() {
		return amountMoney;
	}
	public void setAmountMoney(Double amountMoney) {
		this.amountMoney = amountMoney;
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
	
	
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	
	/**
	 * Chooses the shop or office icon by matching type against ContractTypeEnum codes; any other
	 * value falls back to the house icon.
	 */
	public int getTypeImageResource(){
		return type == ContractTypeEnum.SHOP.getCode() ? R.mipmap.icon_shop : 
			type == ContractTypeEnum.OFFICE.getCode() ? R.mipmap.icon_office : R.mipmap.icon_house;
	}
	
	
	/**
	 * Checks in order: success plus an accounted payment gives the completed text; a state at or
	 * past FAILURE with capital at or past WITHDRAWING gives the payment description; a plain
	 * success gives the bank-processing text; otherwise the order state's description.
	 */
	public String getOrderStateStr(){
		return  orderState == OrderStatusEnum.SUCCESS.getCode() && capitalState == PayStatusEnum.ACCOUNTED.getCode() ? "交易完成" : orderState >= OrderStatusEnum.FAILURE.getCode() && capitalState >= PayStatusEnum.WITHDRAWING.getCode() ?
				PayStatusEnum.getDescFrom(capitalState) : orderState == OrderStatusEnum.SUCCESS.getCode() ? "银行处理中" : OrderStatusEnum.getDescFrom(orderState);
	}

	private boolean isCancelOrder(){
		return  orderState == OrderStatusEnum.SYSTEM_CANCEL.getCode() || orderState == OrderStatusEnum.USER_CANCEL.getCode();
	}
	
	
	public String getCreateTimeDetail() {
		return DateUtil.getDetailTime(DateUtil.getDateFrom(createTime));
	}
	
	
	public String getAmountStr(){
		return amountMoney +"";
	}

	/**
	 * True for any state code above SUCCESS's code.
	 */
	public boolean isCancelOrFailed(){
		return  getOrderState() > OrderStatusEnum.SUCCESS.getCode();
	}

	
	
	
}
