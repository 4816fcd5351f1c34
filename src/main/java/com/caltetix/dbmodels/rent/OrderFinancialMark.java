/*
 * Maps one ORMLite row that records, for a single order, its type, order and capital states, a
 * payee-modification state with a comment, and the creator and times. Each @DatabaseField field
 * becomes a column named after the field. markId is the primary key and is not generated, so it
 * must be set before the row is created. The states are stored as the raw ints that enum
 * getValue() calls return, and every setter accepts any int without checking it.
 */
package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.core.enums.ModifyPayeeStateEnum;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.core.enums.OrderTypeEnum;

import java.util.Date;

/**
 * For financial ,to consult the result of payment-operations
 *
 */
public class OrderFinancialMark {
	/**
	 * orderFinancialMark_id
	 */
	@DatabaseField(id = true)
	private long markId = 0;
	
	/**
	 * which orders
	 */
	@DatabaseField
	private long orderId = 0;
	
	/**
	 * orderType
	 */
	@DatabaseField
	private int orderType = OrderTypeEnum.PAYRENT.getValue();
	
	/**
	 * who creates it
	 */
	@DatabaseField
	private long creatorId = 0;

	/**
	 * Starts at OrderStateEnum.NOMAL's int value, the same default OrderRecord uses, so a new mark
	 * and a new order agree on this state until one of them is changed.
	 */
	@DatabaseField
	private int orderState = OrderStateEnum.NOMAL.getValue();

	@DatabaseField
	private int capitalState = OrderCapitalStateEnum.NOMAL.getValue();

	@DatabaseField
	private int modifyPayeeState = ModifyPayeeStateEnum.NOMAL.getValue();

	@DatabaseField
	private String modifyPayeeComment = "";

	/**
	 * Both timestamps stay null until a caller sets them; nothing in this class fills them in on
	 * save.
	 */
	@DatabaseField
	private Date createTime = null;

	@DatabaseField
	private Date modifyTime = null;
	
	/**
	 * The default is the literal 0, not ModifyPayeeStateEnum.NOMAL's value, so a new mark matches
	 * its own modifyPayeeState only if that enum value is also 0.
	 */
	@DatabaseField
	private int lastReadModifyPayeeState = 0;
	
	
	public int getLastReadModifyPayeeState() {
		return lastReadModifyPayeeState;
	}

	public void setLastReadModifyPayeeState(int lastReadModifyPayeeState) {
		this.lastReadModifyPayeeState = lastReadModifyPayeeState;
	}

	public long getMarkId() {
		return markId;
	}

	public void setMarkId(long markId) {
		this.markId = markId;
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

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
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

	public int getModifyPayeeState() {
		return modifyPayeeState;
	}

	public void setModifyPayeeState(int modifyPayeeState) {
		this.modifyPayeeState = modifyPayeeState;
	}

	public String getModifyPayeeComment() {
		return modifyPayeeComment;
	}

	public void setModifyPayeeComment(String modifyPayeeComment) {
		this.modifyPayeeComment = modifyPayeeComment;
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
}
