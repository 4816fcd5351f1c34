/*
 * Callback reporting which order type was selected, as an integer index.
 */
package com.caltetix.listener;

public interface OrderTypeSelectListener {
	void onOrderTypeSelected(int which);
}
