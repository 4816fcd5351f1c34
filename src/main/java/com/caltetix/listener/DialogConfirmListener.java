/*
 * Callback with one method, onConfirm, receiving an int code.
 */
package com.caltetix.listener;

public interface DialogConfirmListener {
    void onConfirm(int code);
}
