/*
 * Callback contract that reports whether GPS was switched on or off.
 */
package com.tuya.appsdk.sample.device.config.ble;

public interface GPS_Interface {
    public void gpsSwitchState(boolean isOpen);
}
