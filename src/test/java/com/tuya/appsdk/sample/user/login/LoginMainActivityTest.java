/*
 * Tests the splash screen. For a logged-out user it offers Log in and Sign up. Tapping Sign up
 * starts registration, swaps the launch video for the logo and stops polling the video's progress.
 * Tapping Log in starts UserLoginActivity, and a successful login there ends with the splash
 * starting MainActivity and finishing. A user who is already logged in goes straight to
 * MainActivity without touching anything.
 */
package com.tuya.appsdk.sample.user.login;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;

import java.time.Duration;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.appsdk.sample.user.register.UserRegisterActivity;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest {

    @Before
    public void setUp() {
        CloudStandIn.reset();
    }

    @Test
    public void splashOffersLoginAndSignUp() {
        LoginMainActivity splash = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        assertEquals("Log in", text(splash, R.id.btn_login));
        assertEquals("Sign up", text(splash, R.id.btn_sign_up));

        click(splash, R.id.btn_sign_up);
        assertStarted(splash, UserRegisterActivity.class);
        // the video gives way to the logo
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_logo).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.video_view_lunch).getVisibility());
        // and its progress is no longer polled
        assertEquals(Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());

        click(splash, R.id.btn_login);
        Intent toLogin = assertStarted(splash, UserLoginActivity.class);

        // a successful login sends the user on to the main screen
        CloudStandIn.registerUser("1", "ann@example.com", "pw-ann");
        // The intent the splash started is replayed into the login screen so that screen runs as
        // the splash launched it.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
        logIn(login, "ann@example.com", "pw-ann");
        relay(login, splash);
        // MainActivity is checked only after relay, so the splash moves on only once the login
        // screen's outcome has been relayed to it.
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToMain() {
        loggedIn("1", "ann@example.com", "pw-ann");
        LoginMainActivity splash = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
