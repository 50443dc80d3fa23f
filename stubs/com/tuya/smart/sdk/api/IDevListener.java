// Stand-in for the outside home SDK: what a device reports (values as flat JSON, state changes).
package com.tuya.smart.sdk.api;

public interface IDevListener {
    void onDpUpdate(String devId, String dpStr);

    void onRemoved(String devId);

    void onStatusChanged(String devId, boolean online);

    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);
}
