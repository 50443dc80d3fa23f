// Stand-in for the outside home SDK: one gateway of the in-memory cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class GatewayInstance {
    private final String gwId;

    GatewayInstance(String gwId) {
        this.gwId = gwId;
    }

    public void getSubDevList(ITuyaResultCallback<List<DeviceBean>> callback) {
        Device gw = CloudStandIn.device(gwId);
        if (gw == null || !gw.bean.isZigBeeWifi()) {
            CloudStandIn.post(() -> callback.onError("DEVICE_NOT_EXIST", "Gateway not found"));
            return;
        }
        List<DeviceBean> list = new ArrayList<>();
        for (Device d : CloudStandIn.devices.values()) {
            if (gwId.equals(d.bean.getParentId())) {
                list.add(d.bean);
            }
        }
        CloudStandIn.post(() -> callback.onSuccess(list));
    }
}
