/*
 * Callback with one method, onConfirm, receiving an int day count.
 */
package com.caltetix.listener;

public interface AlertDayCountSettingConfirmListener {
    void onConfirm(int dayCount);
}
