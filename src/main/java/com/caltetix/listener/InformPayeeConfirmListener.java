/*
 * Callback reporting a confirmed choice as the integer which.
 */
package com.caltetix.listener;

public interface InformPayeeConfirmListener {
    void onConfirm(int which);
}
