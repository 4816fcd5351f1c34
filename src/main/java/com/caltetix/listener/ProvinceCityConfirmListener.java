/*
 * Callback with one method, onConfirm, receiving province and city codes with names.
 */
package com.caltetix.listener;

public interface ProvinceCityConfirmListener {
    void onConfirm(String provinceCode, String provinceName, String cityCode, String cityName);
}
