package com.caltetix.core.enums;

/**
 * 流水类型: NOMAL is a payment of the order's money.
 */
public enum PaymentRecordTypeEnum {
	NOMAL(1);

	private int value;

	PaymentRecordTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
