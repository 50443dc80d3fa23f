// Stand-in for the outside home SDK: control of one device of the in-memory cloud.
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void publishDps(String json, IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void removeDevice(IResultCallback callback);

    void onDestroy();
}
