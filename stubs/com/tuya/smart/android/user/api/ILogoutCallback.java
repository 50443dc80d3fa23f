// Stand-in for the outside home SDK: answer of a logout.
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
    void onSuccess();

    void onError(String code, String error);
}
