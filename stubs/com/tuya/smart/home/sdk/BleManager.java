// Stand-in for the outside home SDK: keeps BLE devices connected (the stand-in's devices all
// talk over Wi-Fi, so it only notes which known devices were asked for).
package com.tuya.smart.home.sdk;

import android.util.Log;

import com.tuya.smart.android.ble.builder.BleConnectBuilder;

import java.util.List;

public class BleManager {
    BleManager() {
    }

    public void connectBleDevice(List<BleConnectBuilder> builders) {
        for (BleConnectBuilder b : builders) {
            Device d = CloudStandIn.device(b.getDevId());
            Log.d(CloudStandIn.TAG, "connect " + b.getDevId() + (d == null ? ": unknown" : d.online ? ": online" : ": offline"));
        }
    }
}
