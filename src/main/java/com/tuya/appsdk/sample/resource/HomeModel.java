package com.tuya.appsdk.sample.resource;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's current home, kept on the device in the app's SharedPreferences. 0 means none.
 */
public final class HomeModel {

    public static final HomeModel INSTANCE = new HomeModel();

    private static final String PREFS = "home_model";
    private static final String KEY_CURRENT_HOME = "current_home_id";

    private HomeModel() {
    }

    public static long getCurrentHome(Context context) {
        return prefs(context).getLong(KEY_CURRENT_HOME, 0L);
    }

    public void setCurrentHome(Context context, long homeId) {
        prefs(context).edit().putLong(KEY_CURRENT_HOME, homeId).apply();
    }

    /**
     * Forgets the current home, e.g. on logout.
     */
    public void clear(Context context) {
        prefs(context).edit().remove(KEY_CURRENT_HOME).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
