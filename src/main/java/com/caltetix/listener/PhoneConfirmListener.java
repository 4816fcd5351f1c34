/*
 * Callback with one method, onConfirm, receiving a phone number string.
 */
package com.caltetix.listener;

public interface PhoneConfirmListener {
    void onConfirm(String phoneNum);
}
