/*
 * Callback with one method, onConfirm, receiving the furnitures as text.
 */
package com.caltetix.listener;

public interface FurnitureDialogConfirmListener {
    void onConfirm(String furnitures);
}
