// Stand-in for the outside SDK's network layer: how a request to the server ended.
package com.tuya.smart.android.network.http;

public class BusinessResponse {
    private final boolean success;
    private final String errorCode;
    private final String errorMsg;

    public BusinessResponse(boolean success, String errorCode, String errorMsg) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
