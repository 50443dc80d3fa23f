/*
 * Shows a string resource as a short toast through the given context.
 */
package com.tuya.smart.ipc.camera.autotesting.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void shortToast(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }
}
