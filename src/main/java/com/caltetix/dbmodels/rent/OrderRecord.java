/*
 * Maps one ORMLite order row: number and name, order and capital states, amount, creator, a copy
 * of the payee's bank details, payer contact, lifecycle timestamps and deletion and read flags.
 * orderId is the primary key and is not generated, so callers assign it. Enum-backed columns hold
 * the int that getValue() returns, or getCode() for payeeType, and the setters store whatever int
 * they are given. PaymentRecord and OrderFinancialMark each carry an orderId of the same type and
 * an orderType with the same default.
 */
package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.core.enums.ArriveAccountTypeEnum;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.core.enums.OrderTypeEnum;
import com.caltetix.marsbase.enums.PayeeTypeEnum;

import java.util.Date;

/**
 * 订单记录表 分为付款订单和提现订单
 */
public class OrderRecord {
	/**
	 * 订单id
	 */
	@DatabaseField(id = true)
	private long orderId = 0;

	/**
	 * 订单类型：代缴或提现
	 */
	@DatabaseField
	private int orderType = OrderTypeEnum.PAYRENT.getValue();

	/**
	 * 订单编号
	 */
	@DatabaseField
	private String orderNo = "";

	/**
	 * 订单名字
	 */
	@DatabaseField
	private String orderName = "";

	/**
	 * 订单的状态
	 */
	@DatabaseField
	private int orderState = OrderStateEnum.NOMAL.getValue();

	/**
	 * 订单的钱款状态
	 */
	@DatabaseField
	private int capitalState = OrderCapitalStateEnum.NOMAL.getValue();

	/**
	 * 金额总数
	 */
	@DatabaseField
	private double amountMoney = 0;

	/**
	 * 谁创建了这个订单
	 */
	@DatabaseField
	private long creatorId = 0;
	
	/**
	 * The creator's role is a raw int defaulting to 0; no enum constrains it in this class, so its
	 * meaning depends on whoever writes it.
	 */
	@DatabaseField
	private int creatorUserRole = 0;
	
	/**
	 * The name is kept on the row next to creatorId, so reading an order yields it directly; it
	 * defaults to an empty string rather than null.
	 */
	@DatabaseField
	private String creatorName = "";

	/**
	 * 迭加冗余字段:到账方式：当天到账【CURRENT_DAY】，次日到账【NEXT_DAY】
	 */
	@DatabaseField
	private int arriveAccountType = ArriveAccountTypeEnum.NEXT_DAY.getValue();

	/**
	 * 迭加 冗余字段:收款人银行账户种类（对公或对私）
	 */
	@DatabaseField
	private int payeeType = PayeeTypeEnum.PERSONAL.getCode();

	/**
	 * 迭加冗余字段:收款人姓名，对公和对私都会有
	 */
	@DatabaseField
	private String payeeName = "";

	/**
	 * 迭加 冗余字段:收款人手机号码
	 */
	@DatabaseField
	private String payeePhone = "";

	/**
	 * 迭加冗余字段:开户的银行编号
	 */
	@DatabaseField
	private int payeeBankId = 0;

	/**
	 * 迭加冗余字段:开户的支行
	 */
	@DatabaseField
	private String payeeSubbranch = "";

	/**
	 * 迭加冗余字段:开户行省份code
	 */
	@DatabaseField
	private String payeeBankProvinceCode = "";

	/**
	 * 迭加冗余字段:开户行省份名称
	 */
	@DatabaseField
	private String payeeBankProvinceName = "";

	/**
	 * 迭加冗余字段:开户行市-code
	 */
	@DatabaseField
	private String payeeBankCityCode = "";

	/**
	 * 迭加冗余字段:开户行市-名称
	 */
	@DatabaseField
	private String payeeBankCityName = "";

	/**
	 * 迭加冗余字段:收款人银行账号
	 */
	@DatabaseField
	private String payeeCardNo = "";

	/**
	 * 迭加冗余字段: 是否告知用户【用户是否已知悉信息发生变更】
	 */
	@DatabaseField
	private int isInformPayee = 0;

	/**
	 * 所属账户
	 */
	@DatabaseField
	private long ownerId = 0;

	/**
	 * 付款人/收款人名字
	 */
	@DatabaseField
	private String payerName = "";

	/**
	 * 付款人/收款人手机
	 */
	@DatabaseField
	private String payerPhone = "";

	/**
	 * 创建时间
	 */
	@DatabaseField
	private Date createTime;

	/**
	 * 最后修改时间
	 */
	@DatabaseField
	private Date modifyTime;

	/**
	 * 审核时间
	 */
	@DatabaseField
	private Date auditTime;

	/**
	 * 付款时间
	 */
	@DatabaseField
	private Date payedTime;

	/**
	 * 银行打款成功时间
	 */
	@DatabaseField
	private Date payoutTime;

	/**
	 * 订单被删除状态
	 */
	@DatabaseField
	private int isDeleted = 0;
	
	/**
	 * This field has no initializer, so it is null until a caller records the time, and readers
	 * must handle null.
	 */
	@DatabaseField
	private Date cancelTime;
	
	/**
	 * Follows the same rule as cancelTime: null until it is set.
	 */
	@DatabaseField
	private Date withdrawedTime;

	/**
	 * 用户是否已读
	 */
	@DatabaseField
	private Boolean isReaded = false;

	/**
	 * Returns the boxed Boolean, which starts as false; setIsReaded(null) would store null, and
	 * unboxing that into a boolean throws NullPointerException.
	 */
	public Boolean getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(Boolean isReaded) {
		this.isReaded = isReaded;
	}

	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}

	public Date getWithdrawedTime() {
		return withdrawedTime;
	}

	public void setWithdrawedTime(Date withdrawedTime) {
		this.withdrawedTime = withdrawedTime;
	}

	
	public long getOrderId() {
		return orderId;
	}

	/**
	 * orderId is the ORMLite id, so changing it on a loaded object before an update makes the
	 * update target the row with the new id.
	 */
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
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

	/**
	 * The amount is a double defaulting to 0; neither the getter nor the setter rounds it or
	 * checks its sign.
	 */
	public double getAmountMoney() {
		return amountMoney;
	}

	public void setAmountMoney(double amountMoney) {
		this.amountMoney = amountMoney;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * Defaults to ArriveAccountTypeEnum.NEXT_DAY's value, so an order saved without calling this
	 * setter keeps that arrival type.
	 */
	public int getArriveAccountType() {
		return arriveAccountType;
	}

	public void setArriveAccountType(int arriveAccountType) {
		this.arriveAccountType = arriveAccountType;
	}

	/**
	 * Holds PayeeTypeEnum's getCode() value, not a getValue() result like the other enum-backed
	 * fields, so compare it against codes.
	 */
	public int getPayeeType() {
		return payeeType;
	}

	public void setPayeeType(int payeeType) {
		this.payeeType = payeeType;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayeePhone() {
		return payeePhone;
	}

	public void setPayeePhone(String payeePhone) {
		this.payeePhone = payeePhone;
	}

	public int getPayeeBankId() {
		return payeeBankId;
	}

	public void setPayeeBankId(int payeeBankId) {
		this.payeeBankId = payeeBankId;
	}

	public String getPayeeSubbranch() {
		return payeeSubbranch;
	}

	public void setPayeeSubbranch(String payeeSubbranch) {
		this.payeeSubbranch = payeeSubbranch;
	}

	public String getPayeeBankProvinceCode() {
		return payeeBankProvinceCode;
	}

	public void setPayeeBankProvinceCode(String payeeBankProvinceCode) {
		this.payeeBankProvinceCode = payeeBankProvinceCode;
	}

	public String getPayeeBankProvinceName() {
		return payeeBankProvinceName;
	}

	public void setPayeeBankProvinceName(String payeeBankProvinceName) {
		this.payeeBankProvinceName = payeeBankProvinceName;
	}

	public String getPayeeBankCityCode() {
		return payeeBankCityCode;
	}

	public void setPayeeBankCityCode(String payeeBankCityCode) {
		this.payeeBankCityCode = payeeBankCityCode;
	}

	public String getPayeeBankCityName() {
		return payeeBankCityName;
	}

	public void setPayeeBankCityName(String payeeBankCityName) {
		this.payeeBankCityName = payeeBankCityName;
	}

	/**
	 * The card number is kept as a String, so leading zeros and long digit runs are preserved
	 * exactly.
	 */
	public String getPayeeCardNo() {
		return payeeCardNo;
	}

	public void setPayeeCardNo(String payeeCardNo) {
		this.payeeCardNo = payeeCardNo;
	}

	/**
	 * The getter is named isInformPayee but returns the int flag, and the matching setter is
	 * setInformPayee, so code that looks for a getIsInformPayee/setIsInformPayee pair will not
	 * find one.
	 */
	public int isInformPayee() {
		return isInformPayee;
	}

	public void setInformPayee(int isInformPayee) {
		this.isInformPayee = isInformPayee;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getPayerName() {
		return payerName;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public String getPayerPhone() {
		return payerPhone;
	}

	public void setPayerPhone(String payerPhone) {
		this.payerPhone = payerPhone;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * auditTime, payedTime and payoutTime are independent Date columns; nothing here orders them
	 * or sets one when another changes.
	 */
	public Date getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Date auditTime) {
		this.auditTime = auditTime;
	}

	public Date getPayedTime() {
		return payedTime;
	}

	public void setPayedTime(Date payedTime) {
		this.payedTime = payedTime;
	}

	public Date getPayoutTime() {
		return payoutTime;
	}

	public void setPayoutTime(Date payoutTime) {
		this.payoutTime = payoutTime;
	}

	/**
	 * Uses the same naming pattern as isInformPayee: the int deletion flag is read with
	 * isDeleted() and written with setDeleted(int), unlike the getIsDeleted/setIsDeleted pair in
	 * PaymentRecord and RentHouse.
	 */
	public int isDeleted() {
		return isDeleted;
	}

	public void setDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getCreatorUserRole() {
		return creatorUserRole;
	}

	public void setCreatorUserRole(int creatorUserRole) {
		this.creatorUserRole = creatorUserRole;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	
}
