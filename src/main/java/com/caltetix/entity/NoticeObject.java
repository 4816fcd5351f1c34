package com.caltetix.entity;

/**
 * One notice of the to-do list. type says what the notice asks for (RentService's notice type
 * codes), state is the state it was built from, which marks it read once read.
 */
public class NoticeObject {
	private int type;
	private String desc;
	private boolean isReaded;
	private int state;
	private long orderId;

	public NoticeObject(int type, String desc, boolean isReaded, int state) {
		this(type, desc, isReaded, state, 0);
	}

	public NoticeObject(int type, String desc, boolean isReaded, int state, long orderId) {
		this.type = type;
		this.desc = desc;
		this.isReaded = isReaded;
		this.state = state;
		this.orderId = orderId;
	}

	public int getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public int getState() {
		return state;
	}

	public long getOrderId() {
		return orderId;
	}
}
