/*
 * Holds one rent order row mapped by ORMLite: each @DatabaseField field is a column named after
 * the field, and rentId is the primary key. ORMLite reads and writes the fields directly by
 * reflection, so the accessors are only for application code, and none of them checks, converts or
 * derives a value. Enum-backed columns store the plain int from the enum's getValue(), and those
 * enum defaults apply only to objects built with the implicit no-arg constructor. Rows loaded from
 * the database overwrite every default. Nothing links related columns, such as the T0 and T1
 * amount, rate and discount groups, so callers must keep them consistent.
 */
package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.core.enums.ArriveAccountTypeEnum;
import com.caltetix.core.enums.EarnestStateEnum;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.core.enums.OrderTypeEnum;
import com.caltetix.core.enums.RentPayModelEnum;

import java.util.Date;

public class RentRecord {
	
	/**
	 * Boolean accessor pair for the read flag, following the JavaBeans is/set form for the
	 * property "readed"; ORMLite persists the isReaded field itself, not through these methods.
	 */
	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	/**
	 * With id = true and not generatedId, ORMLite inserts whatever rentId holds, so callers must
	 * assign the key before create; two records left at the default 0 would collide on the primary
	 * key.
	 */
	@DatabaseField(id = true)
	private long rentId  = 0 ;
	
	@DatabaseField
	private long orderId  = 0 ;

	/**
	 * Stores the enum's int value rather than the enum, so the setter accepts any int, including
	 * ones that match no OrderTypeEnum constant.
	 */
	@DatabaseField  
	private int orderType  = OrderTypeEnum.PAYRENT.getValue();
	
	@DatabaseField
	private int orderState  = OrderStateEnum.NOMAL.getValue();
	
	@DatabaseField
	private int capitalState  = OrderCapitalStateEnum.NOMAL.getValue();
	
	/**
	 * A plain long with no foreign setting, so ORMLite does not load the referenced order; 0 means
	 * none was set.
	 */
	@DatabaseField
	private long refferOrderId  = 0 ;
	
	@DatabaseField
	private long ownerId  = 0 ;
	
	@DatabaseField
	private long houseId  = 0 ;
	
	@DatabaseField
	private long creatorId  = 0 ;
	
	/**
	 * String columns start non-null, so a new record never writes null for them, unlike the Date
	 * columns below, which start null.
	 */
	@DatabaseField
	private String contractNo = "";
	
	@DatabaseField
	private int rentPayModel = RentPayModelEnum.MONTH.getValue();
	
	/**
	 * The begin and end dates here and the pay-month pair further down are independent columns;
	 * nothing here checks that a begin date comes before its end date.
	 */
	@DatabaseField
	private Date rentBeginDate  = null ;
	
	@DatabaseField
	private Date rentEndDate  = null ;
	
	@DatabaseField
	private String messageContent = "";
	
	@DatabaseField
	private Date payMonthBegin  = null ;
	
	@DatabaseField
	private Date payMonthEnd  = null ;
	
	/**
	 * Amount columns start at 0 and are not related by any code here, so rentPayed is never
	 * compared against or derived from rentExpense.
	 */
	@DatabaseField
	private double rentExpense  = 0 ;
	
	@DatabaseField
	private double rentPayed  = 0 ;
	
	@DatabaseField
	private double deposit  = 0 ;
	
	@DatabaseField
	private double coalWaterFee  = 0 ;
	
	/**
	 * Kept as an int rather than a boolean, so values other than 0 and 1 are storable; no accessor
	 * restricts them.
	 */
	@DatabaseField
	private int isVip  = 0 ;
	
	/**
	 * The T1 amount, rate and discount (the discount is declared further down) are separate
	 * columns, and the T0 group is the same; no method computes one from the others.
	 */
	@DatabaseField
	private double handleMoneyT1  = 0 ;
	
	@DatabaseField
	private double handleMoneyT1rate  = 0 ;
	
	@DatabaseField
	private double handleMoneyT0  = 0 ;
	
	@DatabaseField
	private double handleMoneyT0rate  = 0 ;
	
	@DatabaseField
	private int arriveAccountType  = ArriveAccountTypeEnum.NEXT_DAY.getValue();
	
	@DatabaseField
	private int isRentHandleMoney  = 0 ;
	
	@DatabaseField
	private double earnestMoney  = 0 ;
	
	/**
	 * Defaults to the NOT_PAY value; the earnest money, rate and rate-discount columns are stored
	 * independently of this state.
	 */
	@DatabaseField
	private int earnestState  = EarnestStateEnum.NOT_PAY.getValue();
	
	@DatabaseField
	private int isT1free  = 0 ;
	
	@DatabaseField
	private int isNeedRentImg  = 0 ;
	
	@DatabaseField
	private String cancelComment = "";
	
	@DatabaseField
	private double handleMoneyT1rateDiscount  = 0 ;

	@DatabaseField
	private double handleMoneyT0rateDiscount  = 0 ;

	@DatabaseField
	private double earnestRate  = 0 ;
	
	@DatabaseField
	private double earnestRateDiscount  = 0 ;

	@DatabaseField
	private boolean isReaded = false;
	
	/**
	 * No initializer, so the field is null until set, which ORMLite writes as a null column.
	 */
	@DatabaseField
	private Date modifyTime ;

	public long getRentId() {
		return rentId;
	}

	public void setRentId(long rentId) {
		this.rentId = rentId;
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

	public long getRefferOrderId() {
		return refferOrderId;
	}

	public void setRefferOrderId(long refferOrderId) {
		this.refferOrderId = refferOrderId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getHouseId() {
		return houseId;
	}

	public void setHouseId(long houseId) {
		this.houseId = houseId;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public int getRentPayModel() {
		return rentPayModel;
	}

	public void setRentPayModel(int rentPayModel) {
		this.rentPayModel = rentPayModel;
	}

	public Date getRentBeginDate() {
		return rentBeginDate;
	}

	public void setRentBeginDate(Date rentBeginDate) {
		this.rentBeginDate = rentBeginDate;
	}

	public Date getRentEndDate() {
		return rentEndDate;
	}

	public void setRentEndDate(Date rentEndDate) {
		this.rentEndDate = rentEndDate;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public Date getPayMonthBegin() {
		return payMonthBegin;
	}

	public void setPayMonthBegin(Date payMonthBegin) {
		this.payMonthBegin = payMonthBegin;
	}

	public Date getPayMonthEnd() {
		return payMonthEnd;
	}

	public void setPayMonthEnd(Date payMonthEnd) {
		this.payMonthEnd = payMonthEnd;
	}

	public double getRentExpense() {
		return rentExpense;
	}

	public void setRentExpense(double rentExpense) {
		this.rentExpense = rentExpense;
	}

	public double getRentPayed() {
		return rentPayed;
	}

	public void setRentPayed(double rentPayed) {
		this.rentPayed = rentPayed;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public double getCoalWaterFee() {
		return coalWaterFee;
	}

	public void setCoalWaterFee(double coalWaterFee) {
		this.coalWaterFee = coalWaterFee;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public double getHandleMoneyT1() {
		return handleMoneyT1;
	}

	public void setHandleMoneyT1(double handleMoneyT1) {
		this.handleMoneyT1 = handleMoneyT1;
	}

	public double getHandleMoneyT1rate() {
		return handleMoneyT1rate;
	}

	public void setHandleMoneyT1rate(double handleMoneyT1rate) {
		this.handleMoneyT1rate = handleMoneyT1rate;
	}

	public double getHandleMoneyT0() {
		return handleMoneyT0;
	}

	public void setHandleMoneyT0(double handleMoneyT0) {
		this.handleMoneyT0 = handleMoneyT0;
	}

	public double getHandleMoneyT0rate() {
		return handleMoneyT0rate;
	}

	public void setHandleMoneyT0rate(double handleMoneyT0rate) {
		this.handleMoneyT0rate = handleMoneyT0rate;
	}

	public int getArriveAccountType() {
		return arriveAccountType;
	}

	public void setArriveAccountType(int arriveAccountType) {
		this.arriveAccountType = arriveAccountType;
	}

	public int getIsRentHandleMoney() {
		return isRentHandleMoney;
	}

	public void setIsRentHandleMoney(int isRentHandleMoney) {
		this.isRentHandleMoney = isRentHandleMoney;
	}

	public double getEarnestMoney() {
		return earnestMoney;
	}

	public void setEarnestMoney(double earnestMoney) {
		this.earnestMoney = earnestMoney;
	}

	public int getEarnestState() {
		return earnestState;
	}

	public void setEarnestState(int earnestState) {
		this.earnestState = earnestState;
	}

	public int getIsT1free() {
		return isT1free;
	}

	public void setIsT1free(int isT1free) {
		this.isT1free = isT1free;
	}

	/**
	 * Returns the raw int column value despite the is- prefix; callers do any comparison
	 * themselves, and the matching setter is setNeedRentImg.
	 */
	public int isNeedRentImg() {
		return isNeedRentImg;
	}

	public void setNeedRentImg(int isNeedRentImg) {
		this.isNeedRentImg = isNeedRentImg;
	}

	public String getCancelComment() {
		return cancelComment;
	}

	public void setCancelComment(String cancelComment) {
		this.cancelComment = cancelComment;
	}

	public double getHandleMoneyT1rateDiscount() {
		return handleMoneyT1rateDiscount;
	}

	public void setHandleMoneyT1rateDiscount(double handleMoneyT1rateDiscount) {
		this.handleMoneyT1rateDiscount = handleMoneyT1rateDiscount;
	}

	public double getHandleMoneyT0rateDiscount() {
		return handleMoneyT0rateDiscount;
	}

	public void setHandleMoneyT0rateDiscount(double handleMoneyT0rateDiscount) {
		this.handleMoneyT0rateDiscount = handleMoneyT0rateDiscount;
	}

	public double getEarnestRate() {
		return earnestRate;
	}

	public void setEarnestRate(double earnestRate) {
		this.earnestRate = earnestRate;
	}
	
	public double getEarnestRateDiscount() {
		return earnestRateDiscount;
	}

	public void setEarnestRateDiscount(double earnestRateDiscount) {
		this.earnestRateDiscount = earnestRateDiscount;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	/**
	 * No other setter in this class touches modifyTime, so callers must set it explicitly if the
	 * saved row should carry a current time.
	 */
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

}
