// Stand-in for the outside home SDK: pairs a nearby device of CloudStandIn into a home. After
// about 2 s of looper time it joins the token's home as an ambient light named after it.
package com.tuya.smart.home.sdk;

import android.text.TextUtils;

import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.sdk.api.IMultiModeActivator;
import com.tuya.smart.sdk.api.IMultiModeActivatorListener;
import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

import java.util.HashMap;
import java.util.Map;

final class MultiModeActivator implements IMultiModeActivator {
    /** deviceType of a nearby BLE + Wi-Fi device. */
    static final int DEVICE_TYPE_BLE_WIFI = 2;
    static final long PAIRING_MS = 2000;
    /** onFailure codes. */
    static final int ERROR_PARAM = 1;
    static final int ERROR_TOKEN = 2;
    static final int ERROR_NOT_FOUND = 3;
    static final int ERROR_TIMEOUT = 4;
    static final int ERROR_STOPPED = 5;

    /** uuid → listener of the running pairing; a stopped one is gone from here. */
    private final Map<String, IMultiModeActivatorListener> running = new HashMap<>();

    @Override
    public void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
        String uuid = bean == null ? null : bean.uuid;
        if (uuid == null || TextUtils.isEmpty(bean.ssid)) {
            fail(listener, ERROR_PARAM, "uuid and ssid are needed", uuid);
            return;
        }
        Long homeId = CloudStandIn.tokens.get(bean.token);
        if (homeId == null || homeId != bean.homeId) {
            fail(listener, ERROR_TOKEN, "token is not valid for home " + bean.homeId, uuid);
            return;
        }
        ScanDeviceBean nearby = CloudStandIn.nearby.get(uuid);
        if (nearby == null) {
            fail(listener, ERROR_NOT_FOUND, "device " + uuid + " not found", uuid);
            return;
        }
        running.put(uuid, listener);
        if (CloudStandIn.unreachable.contains(uuid) || (bean.timeout > 0 && bean.timeout < PAIRING_MS)) {
            CloudStandIn.postDelayed(() -> {
                if (running.remove(uuid, listener)) {
                    listener.onFailure(ERROR_TIMEOUT, "pairing timed out", uuid);
                }
            }, bean.timeout);
            return;
        }
        CloudStandIn.postDelayed(() -> {
            if (!running.remove(uuid, listener)) {
                return;
            }
            if (CloudStandIn.nearby.remove(uuid) == null) {
                listener.onFailure(ERROR_NOT_FOUND, "device " + uuid + " not found", uuid);
                return;
            }
            Device d = new Device(homeId, nearby.getName(), "light", wifiMac(nearby.getAddress()), true).light();
            CloudStandIn.add(d);
            listener.onSuccess(d.bean);
        }, PAIRING_MS);
    }

    /** The Wi-Fi mac: the BLE address without colons, its last hex digit one lower (0 wraps to f). */
    static String wifiMac(String address) {
        String mac = address == null ? "" : address.replace(":", "").toLowerCase();
        if (!mac.matches("[0-9a-f]{12}")) {
            return CloudStandIn.randomHex(12);
        }
        int last = (Character.digit(mac.charAt(11), 16) + 15) % 16;
        return mac.substring(0, 11) + Integer.toHexString(last);
    }

    /** A running pairing reports that it was stopped. */
    @Override
    public void stopActivator(String uuid) {
        IMultiModeActivatorListener listener = running.remove(uuid);
        if (listener != null) {
            fail(listener, ERROR_STOPPED, "pairing stopped", uuid);
        }
    }

    private static void fail(IMultiModeActivatorListener listener, int code, String msg, String uuid) {
        CloudStandIn.post(() -> listener.onFailure(code, msg, uuid));
    }
}
