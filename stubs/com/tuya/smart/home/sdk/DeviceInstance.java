// Stand-in for the outside home SDK: control of one device of the in-memory cloud. Each
// instance keeps its own one listener.
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.Map;

final class DeviceInstance implements ITuyaDevice {
    private final String devId;
    IDevListener listener;

    DeviceInstance(String devId) {
        this.devId = devId;
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        this.listener = listener;
        CloudStandIn.addOnce(CloudStandIn.listeners, devId, this);
    }

    @Override
    public void unRegisterDevListener() {
        listener = null;
        CloudStandIn.removeFrom(CloudStandIn.listeners, devId, this);
    }

    @Override
    public void publishDps(String json, IResultCallback callback) {
        Device d = CloudStandIn.device(devId);
        if (d == null) {
            fail(callback, "DEVICE_NOT_EXIST", "device not found");
            return;
        }
        if (!d.online) {
            fail(callback, "11001", "device offline");
            return;
        }
        Map<String, Object> values;
        try {
            JSONObject dps = JSON.parseObject(json);
            if (dps == null || dps.isEmpty()) {
                throw new IllegalArgumentException("no dps");
            }
            values = d.check(dps, true);
        } catch (RuntimeException e) {
            fail(callback, "11002", e.getMessage());
            return;
        }
        values.keySet().removeAll(d.ignored);
        // Unlike the real SDK, which sends the values on to the device and leaves the update to
        // the device's own report, the stub stores the accepted values in the bean itself and
        // reports them to listeners at once.
        d.bean.getDps().putAll(values);
        CloudStandIn.post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
        if (!values.isEmpty()) {
            String report = JSON.toJSONString(values);
            CloudStandIn.notifyListeners(devId, l -> l.onDpUpdate(devId, report));
        }
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        Device d = CloudStandIn.device(devId);
        if (d == null) {
            fail(callback, "DEVICE_NOT_EXIST", "device not found");
        } else if (name == null || name.trim().isEmpty()) {
            fail(callback, "NAME_INVALID", "name is empty");
        } else {
            d.bean.name = name;
            CloudStandIn.post(callback::onSuccess);
            CloudStandIn.notifyListeners(devId, l -> l.onDevInfoUpdate(devId));
        }
    }

    @Override
    public void removeDevice(IResultCallback callback) {
        if (CloudStandIn.device(devId) == null) {
            fail(callback, "DEVICE_NOT_EXIST", "device not found");
            return;
        }
        CloudStandIn.removeDevice(devId);
        CloudStandIn.post(callback::onSuccess);
        CloudStandIn.notifyListeners(devId, l -> l.onRemoved(devId));
        CloudStandIn.post(() -> CloudStandIn.listeners.remove(devId));
    }

    @Override
    public void onDestroy() {
        unRegisterDevListener();
    }

    private static void fail(IResultCallback callback, String code, String error) {
        CloudStandIn.post(() -> callback.onError(code, error));
    }
}
