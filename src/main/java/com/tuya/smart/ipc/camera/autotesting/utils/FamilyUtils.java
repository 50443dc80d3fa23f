package com.tuya.smart.ipc.camera.autotesting.utils;

import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.android.base.TuyaSmartSdk;

/**
 * The family (home) the module works in: the app's current home.
 */
public final class FamilyUtils {

    private FamilyUtils() {
    }

    /**
     * The current home's id, or 0 when the app has none stored yet.
     */
    public static long getFamilyId() {
        return HomeModel.getCurrentHome(TuyaSmartSdk.getApplication());
    }
}
