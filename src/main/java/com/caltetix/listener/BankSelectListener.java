/*
 * Callback contract reporting which bank option was picked, as an index.
 */
package com.caltetix.listener;

public interface BankSelectListener {
	void onBankSelected(int which);
}
