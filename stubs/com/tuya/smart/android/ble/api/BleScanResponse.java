// Stand-in for the outside home SDK: one device found by a BLE scan.
package com.tuya.smart.android.ble.api;

public interface BleScanResponse {
    void onResult(ScanDeviceBean bean);
}
