package com.caltetix.core.enums;

/**
 * 订单类型. 0 is no type: order lists take it for all types.
 */
public enum OrderTypeEnum {
	/**
	 * 付房租
	 */
	PAYRENT(1),
	/**
	 * 收房租
	 */
	CHARGERENT(2);

	private int value;

	OrderTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
