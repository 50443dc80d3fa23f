/*
 * Tests the login screen against two registered accounts: an email under code 1 and a phone number
 * under code 86. FakeAndroidKeyStore is installed first, so a remembered login can be encrypted.
 * The screen checks empty fields locally and shows its own messages. It shows the cloud's error
 * text for a wrong password. The country toggles between US and CN, and the eye control flips the
 * password between hidden and shown. With the save box ticked, the account and password are stored
 * in a file that holds neither in plain text. They come back on the next open, but only while the
 * AndroidKeyStore provider is present.
 */
package com.tuya.appsdk.sample.user.login;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tuya.appsdk.sample.FakeAndroidKeyStore;
import com.tuya.appsdk.sample.R;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Before
    public void setUp() {
        CloudStandIn.reset();
        // The fake keystore goes in before any screen opens, because saving a remembered login
        // depends on it; the last test removes the provider to cover the other path.
        FakeAndroidKeyStore.install();
        CloudStandIn.registerUser("1", "ann@example.com", "pw-email");
        CloudStandIn.registerUser("86", "13800001111", "pw-phone");
    }

    private static UserLoginActivity open() {
        return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    @Test
    public void logsInWithEmailThenPhone() {
        UserLoginActivity screen = open();
        logIn(screen, "ann@example.com", "pw-email");
        assertEquals(screen.getString(R.string.user_login_success), toast());
        // Besides the toast, a successful login leaves a result for its caller, checked here
        // against "remove".
        assertResult(screen, "remove");
        // The SDK's current user is the email account, so the login reached the SDK and not only
        // the screen.
        assertEquals("ann@example.com", TuyaHomeSdk.getUserInstance().getUser().getEmail());

        screen = open();
        click(screen, R.id.tvCountryCode); // US -> CN, +86
        logIn(screen, "13800001111", "pw-phone");
        // A phone login under CN succeeds only because the country tap set code 86, which the
        // phone account was registered under.
        assertTrue(screen.isFinishing());
        assertEquals("13800001111", TuyaHomeSdk.getUserInstance().getUser().getMobile());
    }

    @Test
    public void refusesWrongPasswordAndEmptyFields() {
        UserLoginActivity screen = open();
        // The empty-account check runs before the password check, so both messages are tested by
        // filling one field at a time.
        logIn(screen, "", "pw-email");
        assertEquals(screen.getString(R.string.user_email_is_empty), toast());
        logIn(screen, "ann@example.com", "");
        assertEquals(screen.getString(R.string.user_password_is_empty), toast());
        logIn(screen, "ann@example.com", "pw-wrong");
        // This message comes from CloudStandIn and not from the app's strings, so the toast passes
        // through the cloud's error text.
        assertEquals("Incorrect account or password", toast());
        assertFalse(screen.isFinishing());

        click(screen, R.id.tvCountryCode); // CN asks for an email or a phone number
        logIn(screen, "", "pw-phone");
        // Under CN the empty-account message changes to ask for an email or phone number, since
        // both are accepted there.
        assertEquals(screen.getString(R.string.user_email_or_phone_is_empty), toast());
        // None of the refused attempts logged the user in.
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
    }

    @Test
    public void countryAndRememberedAccountComeBackNextTime() throws Exception {
        UserLoginActivity screen = open();
        // US is the default when nothing has been saved.
        assertEquals("US", text(screen, R.id.tvCountryCode));
        click(screen, R.id.tvCountryCode);
        assertEquals("CN", text(screen, R.id.tvCountryCode));
        // the password starts hidden; the eye's first tap shows it, the next hides it again
        EditText password = screen.findViewById(R.id.etPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(screen, R.id.ll_password_eye);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(screen, R.id.ll_password_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) screen.findViewById(R.id.cb_save_pwd)).setChecked(true);
        logIn(screen, "13800001111", "pw-phone");
        assertTrue(screen.isFinishing());
        // the saved file holds neither the account nor the password in plain text
        String saved = new String(Files.readAllBytes(new File(screen.getFilesDir(), "login_account_pwd.txt").toPath()));
        assertFalse(saved.contains("13800001111") || saved.contains("pw-phone"));

        screen = open();
        assertEquals("CN", text(screen, R.id.tvCountryCode));
        // A restored account also switches the account label to the tips text.
        assertEquals(screen.getString(R.string.user_account_tips), text(screen, R.id.tv_user_account));
        assertEquals("13800001111", text(screen, R.id.etAccount));
        // The password is decrypted back into the field, so the saved file round-trips through the
        // keystore.
        assertEquals("pw-phone", text(screen, R.id.etPassword));
    }

    @Test
    public void withoutKeystoreRememberedLoginIsNotKeptAndLoginStillOpens() {
        // Without the AndroidKeyStore provider the login must still work and finish, but nothing
        // is remembered: the reopened screen has an empty account.
        Security.removeProvider("AndroidKeyStore");
        UserLoginActivity screen = open();
        ((CheckBox) screen.findViewById(R.id.cb_save_pwd)).setChecked(true);
        logIn(screen, "ann@example.com", "pw-email");
        assertTrue(screen.isFinishing());

        screen = open();
        assertEquals("", text(screen, R.id.etAccount));
        logIn(screen, "ann@example.com", "pw-email");
        assertTrue(screen.isFinishing());
    }
}
