package com.tuya.appsdk.sample;

import android.app.Application;

import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * Sets the home SDK up when the app starts.
 */
public class SampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TuyaHomeSdk.init(this);
    }
}
