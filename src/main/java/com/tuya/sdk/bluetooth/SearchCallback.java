/*
 * Callbacks for a device search: onDeviceFound overloads pass a SearchDeviceBean, optionally with
 * address and device id; onFinish marks completion.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

public interface SearchCallback {
    void onDeviceFound(SearchDeviceBean searchDeviceBean, String deviceId, String address);
    void onDeviceFound(SearchDeviceBean searchDeviceBean, String address);
    void onDeviceFound(SearchDeviceBean searchDeviceBean);
    void onFinish();
}
