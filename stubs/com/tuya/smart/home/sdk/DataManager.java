// Stand-in for the outside home SDK: what the in-memory cloud holds now, read at once.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataManager {
    DataManager() {
    }

    /** The device's bean (kept current), or null. */
    public DeviceBean getDeviceBean(String devId) {
        Device d = CloudStandIn.device(devId);
        return d == null ? null : d.bean;
    }

    /** A home of the logged-in user, or null. */
    public HomeBean getHomeBean(long homeId) {
        CloudStandIn.Home h = CloudStandIn.homeOfSession(homeId);
        return h == null ? null : CloudStandIn.homeBean(h);
    }

    /** The device's data points in dp order, or null for an unknown device. */
    public Map<String, SchemaBean> getSchema(String devId) {
        Device d = CloudStandIn.device(devId);
        return d == null ? null : new LinkedHashMap<>(d.schema);
    }
}
