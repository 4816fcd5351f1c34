/*
 * Callback receiving the confirmed payment months, begin date and payment model.
 */
package com.caltetix.view;

import java.util.Calendar;

public interface PayDateConfirmListener {

	public void onConfirm(int minPayMonths, Calendar dtBeginDate, int minPayModel);
}
