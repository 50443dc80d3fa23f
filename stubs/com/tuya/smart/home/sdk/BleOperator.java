// Stand-in for the outside home SDK: BLE scanning of the nearby devices CloudStandIn holds.
// Each scan reports every nearby (not yet paired) device once, also ones that come in range
// while it runs.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.ble.api.BleScanResponse;
import com.tuya.smart.android.ble.api.ScanDeviceBean;

import java.util.HashSet;
import java.util.Set;

public class BleOperator {
    static final long TICK_MS = 200;
    private int scan;

    BleOperator() {
    }

    public void startLeScan(int timeoutMs, BleScanResponse response) {
        final int id = ++scan;
        final Set<String> seen = new HashSet<>();
        CloudStandIn.post(new Runnable() {
            long elapsed;

            @Override
            public void run() {
                if (id != scan) {
                    return;
                }
                for (ScanDeviceBean d : CloudStandIn.nearby.values()) {
                    if (seen.add(d.getUuid())) {
                        ScanDeviceBean copy = new ScanDeviceBean();
                        copy.setUuid(d.getUuid());
                        copy.setName(d.getName());
                        copy.setAddress(d.getAddress());
                        copy.setMac(d.getMac());
                        copy.setDeviceType(d.getDeviceType());
                        response.onResult(copy);
                    }
                }
                elapsed += TICK_MS;
                if (elapsed < timeoutMs) {
                    CloudStandIn.postDelayed(this, TICK_MS);
                }
            }
        });
    }

    public void stopLeScan() {
        scan++;
    }
}
