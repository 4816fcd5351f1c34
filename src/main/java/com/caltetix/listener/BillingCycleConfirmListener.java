/*
 * Callback with one method, onConfirm, receiving a begin-end date string.
 */
package com.caltetix.listener;

public interface BillingCycleConfirmListener {
    void onConfirm(String beginEndDate);
}
