/*
 * Checks the Me tab for a user logged in with a phone number under country code 86. The Home tab
 * first settles on the one home. The Me tab then shows the phone, an empty email, the country
 * name, the version string and that home's name. Logging out opens the login screen, finishes the
 * main screen, sets the current home back to 0 and ends the SDK login.
 */
package com.tuya.appsdk.sample.main;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.appsdk.sample.user.login.LoginMainActivity;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMeTest {

    @Before
    public void setUp() {
        CloudStandIn.reset();
    }

    @Test
    public void showsTheUserAndHomeThenLogsOut() {
        loggedIn("86", "13800001111", "pw-phone");
        long home = CloudStandIn.addHome("Flat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(3000); // the Home tab finds the home
        click(main, R.id.linearMe);
        // Switching tabs lets the Me fragment fill its views, so they are read after a short idle.
        idleFor(100);
        assertEquals("13800001111", text(main, R.id.tvPhone));
        // A phone-only account has no email, so the email field holds empty text rather than a
        // placeholder.
        assertEquals("", text(main, R.id.tvEmail));
        assertEquals("China", text(main, R.id.tvCountryCode));
        assertEquals("1.1.1_11", text(main, R.id.verion));
        assertEquals("Flat", text(main, R.id.tvCurrentHomeName));
        assertEquals(home, HomeModel.getCurrentHome(main));

        click(main, R.id.btn_logout);
        assertStarted(main, LoginMainActivity.class);
        assertTrue(main.isFinishing());
        // The stored current home is cleared on logout, so the next user does not start in this
        // user's home.
        assertEquals(0, HomeModel.getCurrentHome(main));
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
    }
}
