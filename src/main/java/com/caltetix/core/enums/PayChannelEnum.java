package com.caltetix.core.enums;

/**
 * 支付通道 of a payment record: the channel the old screens pay through.
 */
public enum PayChannelEnum {
	QUICKPAYMENT(4, "快捷支付");

	private int value;
	private String desc;

	PayChannelEnum(int value, String desc) {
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
	public static PayChannelEnum fromValue(int value) {
		for (PayChannelEnum item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return null;
	}
}
