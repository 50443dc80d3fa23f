/*
 * Tests sign-up by email and by phone. signUp enters the account, asks for a code, checks the
 * code-sent toast, enters the password and the code CloudStandIn recorded for that account, then
 * taps Register. Success toasts, finishes the screen and leaves the SDK logged in as the new user;
 * a phone sign-up under CN stores phone code 86. Refused cases are an empty account, an email with
 * no dot after the domain and a wrong code, and none of them finishes the screen or logs in.
 */
package com.tuya.appsdk.sample.user.register;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tuya.appsdk.sample.R;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    @Before
    public void setUp() {
        CloudStandIn.reset();
    }

    private static UserRegisterActivity open() {
        return Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
    }

    /** Asks a code for the account, then signs up with it. */
    private static void signUp(UserRegisterActivity screen, String account, String password) {
        type(screen, R.id.etAccount, account);
        click(screen, R.id.btnCode);
        assertEquals(screen.getString(R.string.user_got_validate_code), toast());
        type(screen, R.id.etPassword, password);
        // lastVerifyCode reads the code sent for this account, so it must run after the btnCode
        // tap that asked for it.
        type(screen, R.id.etCode, CloudStandIn.lastVerifyCode(account));
        click(screen, R.id.btnRegister);
    }

    @Test
    public void signsUpWithEmailThenPhone() {
        UserRegisterActivity screen = open();
        // a hyphen in the name part is a valid email
        signUp(screen, "jean-luc@example.com", "pw-email");
        assertEquals(screen.getString(R.string.user_register_success), toast());
        assertTrue(screen.isFinishing());
        assertEquals("jean-luc@example.com", TuyaHomeSdk.getUserInstance().getUser().getEmail());

        screen = open();
        // One tap moves the country from the default to CN, so the phone number is signed up under
        // code 86.
        click(screen, R.id.tvCountryCode);
        assertEquals("CN", text(screen, R.id.tvCountryCode));
        signUp(screen, "13800001111", "pw-phone");
        assertTrue(screen.isFinishing());
        User user = TuyaHomeSdk.getUserInstance().getUser();
        assertEquals("13800001111", user.getMobile());
        assertEquals("86", user.getPhoneCode());
    }

    @Test
    public void refusesEmptyAccountMalformedEmailAndWrongCode() {
        UserRegisterActivity screen = open();
        type(screen, R.id.etPassword, "pw");
        click(screen, R.id.btnRegister);
        // With only a password typed, the empty account is caught before anything reaches the
        // cloud.
        assertEquals(screen.getString(R.string.user_email_is_empty), toast());

        type(screen, R.id.etAccount, "bob@example");
        click(screen, R.id.btnRegister);
        // "bob@example" has no dot in its domain, so the local email check refuses it before any
        // code is asked for.
        assertEquals(screen.getString(R.string.user_register_email_error), toast());

        type(screen, R.id.etAccount, "bob@example.com");
        click(screen, R.id.btnCode);
        // Appending a digit makes the code wrong by construction; the refusal text then comes from
        // CloudStandIn.
        type(screen, R.id.etCode, CloudStandIn.lastVerifyCode("bob@example.com") + "9");
        click(screen, R.id.btnRegister);
        assertEquals("Incorrect verification code", toast());
        assertFalse(screen.isFinishing());
        // The wrong code left nobody logged in.
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
    }
}
