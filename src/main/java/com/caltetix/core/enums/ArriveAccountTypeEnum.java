package com.caltetix.core.enums;

/**
 * 到账方式: when the payee gets the money (the T0/T1 handle money of a rent record).
 */
public enum ArriveAccountTypeEnum {
	NEXT_DAY(1, "次日到账"),
	TODAY(2, "当天到账");

	private int value;
	private String desc;

	ArriveAccountTypeEnum(int value, String desc) {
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
	public static ArriveAccountTypeEnum fromValue(int value) {
		for (ArriveAccountTypeEnum item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return null;
	}
}
