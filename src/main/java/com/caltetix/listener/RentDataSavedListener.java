/*
 * Callback with no arguments signalling that rent data has been saved.
 */
package com.caltetix.listener;

public interface RentDataSavedListener {
    void onRentDataSaved();
}
