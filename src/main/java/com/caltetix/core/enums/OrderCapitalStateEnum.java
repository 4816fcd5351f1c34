package com.caltetix.core.enums;

/**
 * 资金状态 of an order.
 */
public enum OrderCapitalStateEnum {
	/**
	 * 未支付
	 */
	NOMAL(1),
	/**
	 * 用户已支付
	 */
	USER_PAYED(8),
	/**
	 * 退款中
	 */
	WITHDRAWING(16),
	/**
	 * 已退款
	 */
	WITHDRAWED(32),
	/**
	 * 已放款给收款人
	 */
	PAYOUTING(64);

	private int value;

	OrderCapitalStateEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The constant with this value; null for a value that has none.
	 */
	public static OrderCapitalStateEnum fromValue(int value) {
		for (OrderCapitalStateEnum item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return null;
	}
}
