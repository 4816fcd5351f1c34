/*
 * Rent types, each holding the int code getValue returns: HOUSE is 1, SHOPS_OFFICE is 2.
 */
package com.caltetix.core.enums;

/**
 * 租赁类型.
 */
public enum RentTypeEnum {
	/**
	 * 住宅
	 */
	HOUSE(1),
	/**
	 * 商铺/写字楼
	 */
	SHOPS_OFFICE(2);

	private int value;

	RentTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
