package com.caltetix.core.enums;

/**
 * 用户类型: a person or a company.
 */
public enum UserTypeEnum {
	PERSONAL(1, "个人"),
	COMPANY(2, "公司");

	private int value;
	private String desc;

	UserTypeEnum(int value, String desc) {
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
	 * The constant with this value; PERSONAL for any other value.
	 */
	public static UserTypeEnum fromValue(int value) {
		for (UserTypeEnum item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return PERSONAL;
	}
}
