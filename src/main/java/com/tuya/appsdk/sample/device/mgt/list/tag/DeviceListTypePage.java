package com.tuya.appsdk.sample.device.mgt.list.tag;

/**
 * Which list a device list screen shows.
 */
public final class DeviceListTypePage {

    /**
     * The current home's devices; a click opens the device's control page.
     */
    public static final int NORMAL_DEVICE_LIST = 1;

    /**
     * The current home's Zigbee gateways; a click opens the gateway's sub-devices.
     */
    public static final int ZIGBEE_GATEWAY_LIST = 2;

    private DeviceListTypePage() {
    }
}
