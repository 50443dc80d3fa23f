/*
 * Tests password reset. The happy path starts from the login screen's forgot link, asks for a
 * code, enters that code and a new password, and resets. After that the old password is refused
 * and the new one accepted. The refused cases are an empty account when asking for a code and a
 * reset with no code. They also cover a wrong code and a code asked for an unknown email.
 * loginSays opens a fresh login screen for each attempt and returns the toast it shows.
 */
package com.tuya.appsdk.sample.user.resetPassword;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.user.login.UserLoginActivity;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserResetPasswordActivityTest {

    @Before
    public void setUp() {
        CloudStandIn.reset();
    }

    /** What the login screen says to that account and password. */
    private static String loginSays(String account, String password) {
        // A new login screen is built per call, so each attempt starts from default fields and the
        // country stays US, which matches the email account.
        logIn(Robolectric.buildActivity(UserLoginActivity.class).setup().get(), account, password);
        return toast();
    }

    @Test
    public void forgotLinkResetsThePassword() {
        CloudStandIn.registerUser("1", "ann@example.com", "pw-old");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        // The reset screen is built from the intent the forgot link started, just as the link
        // opens it.
        Intent toReset = assertStarted(login, UserResetPasswordActivity.class);

        UserResetPasswordActivity screen = Robolectric.buildActivity(UserResetPasswordActivity.class, toReset).setup().get();
        type(screen, R.id.etAccount, "ann@example.com");
        click(screen, R.id.btnCode);
        assertEquals(screen.getString(R.string.user_got_validate_code), toast());
        type(screen, R.id.etCode, CloudStandIn.lastVerifyCode("ann@example.com"));
        type(screen, R.id.etPassword, "pw-new");
        click(screen, R.id.btnReset);
        assertEquals(screen.getString(R.string.user_reset_password_success), toast());
        assertTrue(screen.isFinishing());

        // The old password fails and the new one passes, so the reset changed the stored password
        // and did not add a second one.
        assertEquals("Incorrect account or password", loginSays("ann@example.com", "pw-old"));
        assertEquals(screen.getString(R.string.user_login_success), loginSays("ann@example.com", "pw-new"));
    }

    @Test
    public void refusesMissingOrWrongCodeAndUnknownAccount() {
        CloudStandIn.registerUser("86", "13800001111", "pw-old");
        UserResetPasswordActivity screen = Robolectric.buildActivity(UserResetPasswordActivity.class).setup().get();
        // Asking for a code with no account is refused with the empty-email message, since the
        // default country asks for an email.
        click(screen, R.id.btnCode);
        assertEquals(screen.getString(R.string.user_email_is_empty), toast());

        click(screen, R.id.tvCountryCode); // CN, +86
        type(screen, R.id.etAccount, "13800001111");
        type(screen, R.id.etPassword, "pw-new");
        click(screen, R.id.btnReset);
        // With account and password filled but no code, the reset is refused locally before
        // anything reaches the cloud.
        assertEquals(screen.getString(R.string.user_code_is_empty), toast());

        click(screen, R.id.btnCode);
        // A code was requested first, so the one typed is wrong only because of the added digit.
        type(screen, R.id.etCode, CloudStandIn.lastVerifyCode("13800001111") + "9");
        click(screen, R.id.btnReset);
        assertEquals("Incorrect verification code", toast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.etAccount, "nobody@example.com");
        click(screen, R.id.btnCode);
        // This refusal comes from asking for a code, not from the reset, so an unknown account is
        // caught at the code step.
        assertEquals("Account does not exist", toast());
    }
}
