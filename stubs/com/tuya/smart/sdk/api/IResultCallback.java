// Stand-in for the outside home SDK: plain callback of an operation on the in-memory cloud.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
