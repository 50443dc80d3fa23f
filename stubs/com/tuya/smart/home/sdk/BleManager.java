// Stand-in for the outside home SDK: keeps BLE devices connected. A known BLE device that is
// offline comes online once connected, and its listeners hear it.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.ble.builder.BleConnectBuilder;

import java.util.List;

public class BleManager {
    BleManager() {
    }

    public void connectBleDevice(List<BleConnectBuilder> builders) {
        for (BleConnectBuilder b : builders) {
            String devId = b.getDevId();
            CloudStandIn.postDelayed(() -> {
                Device d = CloudStandIn.device(devId);
                if (d != null && d.bean.isBluetooth() && !d.online) {
                    CloudStandIn.setOnline(devId, true);
                }
            }, CloudStandIn.BLE_CONNECT_MS);
        }
    }
}
