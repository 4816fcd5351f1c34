package com.caltetix.core.enums;

/**
 * 积分类型. AvailableAndGrowing is both bits: a record counting for both kinds of score.
 */
public enum UserScoreValueTypeEnum {
	/**
	 * 成长积分
	 */
	Growing(1),
	/**
	 * 可用积分
	 */
	Available(2),
	AvailableAndGrowing(3);

	private int value;

	UserScoreValueTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
