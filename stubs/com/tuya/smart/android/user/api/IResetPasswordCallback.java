// Stand-in for the outside home SDK: answer of a password reset.
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
    void onSuccess();

    void onError(String code, String error);
}
