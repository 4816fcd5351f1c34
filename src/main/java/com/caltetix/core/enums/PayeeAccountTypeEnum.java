package com.caltetix.core.enums;

/**
 * 收款账号类型: the user's own payee accounts, or accounts kept from earlier orders.
 */
public enum PayeeAccountTypeEnum {
	ChargeRent(1),
	HistoryAccount(2);

	private int value;

	PayeeAccountTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
