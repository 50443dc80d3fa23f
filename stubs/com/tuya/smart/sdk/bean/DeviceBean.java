// Stand-in for the outside home SDK: a device as the in-memory cloud hands it out; the cloud
// keeps it up to date (values, name, online state).
package com.tuya.smart.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceBean {
    public String devId;
    public String name;
    private String mac;
    private boolean isOnline;
    private String parentId;
    private boolean zigBeeWifi;
    private boolean bluetooth;
    private ProductBean productBean;
    private final Map<String, Object> dps = new LinkedHashMap<>();

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    /** A BLE device, which the app keeps connected itself. */
    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean isZigBeeWifi() {
        return zigBeeWifi;
    }

    public void setZigBeeWifi(boolean zigBeeWifi) {
        this.zigBeeWifi = zigBeeWifi;
    }

    /** Gateway of a sub-device, else null. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public ProductBean getProductBean() {
        return productBean;
    }

    public void setProductBean(ProductBean productBean) {
        this.productBean = productBean;
    }
}
