/*
 * Callback delivering a confirmed integer amount together with a Calendar time.
 */
package com.caltetix.listener;

import java.util.Calendar;

public interface RentDataConfirmListener{
    void onConfirm(int amount, Calendar time);
}
