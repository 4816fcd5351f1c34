/*
 * Callback with one method, onConfirm, receiving room and hall counts.
 */
package com.caltetix.listener;

public interface HouseTypeConfirmListener {
    void onConfirm(int roomCount, int hallCount);
}
