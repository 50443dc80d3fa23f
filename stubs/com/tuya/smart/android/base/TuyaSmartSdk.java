// Stand-in for the outside home SDK: holds the app's Application, given by TuyaHomeSdk.init.
package com.tuya.smart.android.base;

import android.app.Application;

public class TuyaSmartSdk {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
