/*
 * Rent payment modes, each holding the int code getValue returns; MONTH is 1.
 */
package com.caltetix.core.enums;

/**
 * 房租支付方式.
 */
public enum RentPayModelEnum {
	/**
	 * 按月
	 */
	MONTH(1);

	private int value;

	RentPayModelEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
