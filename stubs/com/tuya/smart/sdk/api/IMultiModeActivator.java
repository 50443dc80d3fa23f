// Stand-in for the outside home SDK: pairing of a nearby BLE + Wi-Fi device.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

public interface IMultiModeActivator {
    void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener);

    void stopActivator(String uuid);
}
