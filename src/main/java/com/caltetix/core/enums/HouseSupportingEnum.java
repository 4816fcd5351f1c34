package com.caltetix.core.enums;

/**
 * 房屋配套. The values are bit flags: a house's supporting value is the sum of its items,
 * and (support & v) == v tells whether item v is there.
 */
public enum HouseSupportingEnum {
	BED(1),
	AIR_CONDITION(2),
	WASH(4),
	ICE_BOX(8),
	TV(16),
	WATER_HEATER(32),
	WIFI(64),
	WC(128),
	COOKING(256);

	private int value;

	HouseSupportingEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
