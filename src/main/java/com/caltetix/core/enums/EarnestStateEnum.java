package com.caltetix.core.enums;

/**
 * 定金状态 of a rent record.
 */
public enum EarnestStateEnum {
	NOT_PAY(1, "未支付"),
	PAYED(2, "已支付"),
	RETURNED(4, "已退还");

	private int value;
	private String desc;

	EarnestStateEnum(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * The constant with this value; null for a value that has none.
	 */
	public static EarnestStateEnum fromValue(int value) {
		for (EarnestStateEnum item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return null;
	}
}
