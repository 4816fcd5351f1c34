package com.caltetix.core.enums;

/**
 * Role of an order's creator: a sublessor, a company, or (any other value) a landlord.
 */
public enum UserRoleEnum {
	/**
	 * 二房东
	 */
	MerchantPersonal(2),
	/**
	 * 公司
	 */
	MerchantCompany(4);

	private int value;

	UserRoleEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
