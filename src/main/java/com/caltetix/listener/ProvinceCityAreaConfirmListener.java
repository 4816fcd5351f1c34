/*
 * Callback with one method, onConfirm, receiving province, city and area codes with names.
 */
package com.caltetix.listener;

public interface ProvinceCityAreaConfirmListener {
    void onConfirm(String provinceCode, String provinceName, String cityCode, String cityName,
                   String areaCode, String areaName);
}
