// Stand-in for the outside home SDK: progress of a firmware upgrade.
package com.tuya.smart.sdk.api;

public interface IOtaListener {
    void onSuccess(int otaType);

    void onFailure(int otaType, String code, String error);

    void onProgress(int otaType, int progress);
}
