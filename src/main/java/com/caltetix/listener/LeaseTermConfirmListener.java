/*
 * Callback with one method, onConfirm, receiving months and a begin Calendar.
 */
package com.caltetix.listener;

import java.util.Calendar;

public interface LeaseTermConfirmListener {
    void onConfirm(int rentMonths, Calendar rentBegin);
}
