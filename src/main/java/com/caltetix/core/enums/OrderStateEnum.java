package com.caltetix.core.enums;

/**
 * 订单状态. The values grow along the order's life: waiting for payment, auditing, audit
 * passed or not, then the cancelled states.
 */
public enum OrderStateEnum {
	/**
	 * 等待付款
	 */
	NOMAL(1),
	/**
	 * 等待审核
	 */
	AUDITING(2),
	/**
	 * 审核通过
	 */
	AUDITED_PASS(4),
	/**
	 * 审核不通过
	 */
	AUDITED_NOT_PASS(8),
	/**
	 * 用户取消
	 */
	USER_CANCLE(16),
	/**
	 * 系统取消
	 */
	SYSTEM_CANCLE(32);

	private int value;

	OrderStateEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The constant with this value; null for a value that has none.
	 */
	public static OrderStateEnum fromValue(int value) {
		for (OrderStateEnum item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return null;
	}
}
