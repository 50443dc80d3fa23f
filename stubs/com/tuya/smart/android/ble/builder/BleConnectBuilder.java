// Stand-in for the outside home SDK: which BLE device to keep connected.
package com.tuya.smart.android.ble.builder;

public class BleConnectBuilder {
    private String devId;

    public BleConnectBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public String getDevId() {
        return devId;
    }
}
