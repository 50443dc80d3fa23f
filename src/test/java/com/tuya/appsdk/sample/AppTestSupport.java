package com.tuya.appsdk.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Small steps the app's tests share: a user logged in beforehand, typing, clicking, reading. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The account exists and was logged in by an earlier run of the app. */
    public static void loggedIn(String countryCode, String account, String password) {
        CloudStandIn.registerUser(countryCode, account, password);
        ILoginCallback callback = new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        };
        if (account.contains("@")) {
            TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode, account, password, callback);
        } else {
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(countryCode, account, password, callback);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets looper time pass (the app's delayed steps, the stand-in's answers). */
    public static void idleFor(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the screen started next, checked to be the given screen. */
    public static Intent assertStarted(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
