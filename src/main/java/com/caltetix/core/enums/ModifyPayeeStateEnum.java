package com.caltetix.core.enums;

/**
 * 修改收款账号状态 of an order's financial mark.
 */
public enum ModifyPayeeStateEnum {
	NOMAL(1),
	/**
	 * 收款账号有误，需用户修改
	 */
	NEED_USER_MODIFY(2),
	/**
	 * 用户已修改
	 */
	USER_MODIFIED(4);

	private int value;

	ModifyPayeeStateEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
