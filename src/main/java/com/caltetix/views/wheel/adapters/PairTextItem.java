package com.caltetix.views.wheel.adapters;

/**
 * One row of a two-column wheel: a left and a right text, and a value kept with them.
 */
public class PairTextItem {

	private String leftText;
	private String rightText;
	/**
	 * Any value the caller keeps with the row, e.g. a month count or a code.
	 */
	private Object value;

	public PairTextItem(String leftText, String rightText, Object value) {
		this.leftText = leftText;
		this.rightText = rightText;
		this.value = value;
	}

	public String getLeftText() {
		return leftText;
	}

	public String getRightText() {
		return rightText;
	}
}
