package com.tuya.smart.android.demo.camera;

import android.content.Context;
import android.os.Bundle;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.ipc.camera.autotesting.AutoTestingApp;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Cameras (product category "sp") open the camera auto-test module instead of the app's own
 * control screens.
 */
public final class CameraUtils {

    private static final String CATEGORY_CAMERA = "sp";

    private CameraUtils() {
    }

    /**
     * Opens the auto-test module for a camera and answers true; any other device answers false
     * and is left to the caller.
     */
    public static boolean ipcProcess(Context context, String devId) {
        DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (bean == null || bean.getProductBean() == null
                || !CATEGORY_CAMERA.equals(bean.getProductBean().getCategory())) {
            return false;
        }
        new AutoTestingApp().route(context, "auto_test_camera_panel", new Bundle(), 0);
        return true;
    }
}
