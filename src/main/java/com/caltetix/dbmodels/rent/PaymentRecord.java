/*
 * Maps one ORMLite payment entry linked to an order: amount, payer, network payment id and way,
 * channel, an entry state, a deletion flag and timestamps. recordId is the primary key, assigned
 * rather than generated. orderType and paymentRecordType default to enum int values, while the ids
 * and netPayWay default to 0 and are not checked by their setters.
 */
package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.core.enums.OrderTypeEnum;
import com.caltetix.core.enums.PaymentRecordTypeEnum;

import java.util.Date;

/**
 * 流水记录
 *
 */
public class PaymentRecord {
	/**
	 * 流水编号
	 */
	@DatabaseField(id = true)
	private long recordId = 0;

	/**
	 * 哪个订单
	 */
	@DatabaseField
	private long orderId = 0;

	/**
	 * orderType
	 */
	@DatabaseField
	private int orderType = OrderTypeEnum.PAYRENT.getValue();

	/**
	 * 金额
	 */
	@DatabaseField
	private double amountMoney = 0;

	/**
	 * 付款人账户
	 */
	@DatabaseField
	private long payerId = 0;

	/**
	 * 网络支付编号
	 */
	@DatabaseField
	private long netPayId = 0;

	/**
	 * 网络支付方式
	 */
	@DatabaseField
	private int netPayWay = 0;

	/**
	 * 哪种通道
	 */
	@DatabaseField
	private long payChannelId = 0;

	/**
	 * 出款流水状态.
	 */
	@DatabaseField
	private int paymentRecordType = PaymentRecordTypeEnum.NOMAL.getValue();

	/**
	 * 创建时间
	 */
	@DatabaseField
	private Date createTime = null;
	
	/**
	 * The deletion flag is an int defaulting to 0 and is accessed through
	 * getIsDeleted/setIsDeleted, unlike OrderRecord's isDeleted()/setDeleted.
	 */
	@DatabaseField
	private int  isDeleted = 0;
	
	/**
	 * Null until set, like createTime; nothing in this class stamps it on update.
	 */
	@DatabaseField
	private Date modifyTime = null;

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	/**
	 * The amount is a double defaulting to 0, and the setter stores it exactly as given.
	 */
	public double getAmountMoney() {
		return amountMoney;
	}

	public void setAmountMoney(double amountMoney) {
		this.amountMoney = amountMoney;
	}

	public long getPayerId() {
		return payerId;
	}

	public void setPayerId(long payerId) {
		this.payerId = payerId;
	}

	public long getNetPayId() {
		return netPayId;
	}

	public void setNetPayId(long netPayId) {
		this.netPayId = netPayId;
	}

	/**
	 * netPayWay is a raw int way code defaulting to 0 and is not tied to any enum in this class.
	 */
	public int getNetPayWay() {
		return netPayWay;
	}

	public void setNetPayWay(int netPayWay) {
		this.netPayWay = netPayWay;
	}

	public long getPayChannelId() {
		return payChannelId;
	}

	public void setPayChannelId(long payChannelId) {
		this.payChannelId = payChannelId;
	}

	public int getPaymentRecordType() {
		return paymentRecordType;
	}

	public void setPaymentRecordType(int paymentRecordType) {
		this.paymentRecordType = paymentRecordType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
