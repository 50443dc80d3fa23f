// Stand-in for the outside home SDK: accounts and the session, kept by the in-memory cloud.
// Verification codes are random, logged, and readable through CloudStandIn.lastVerifyCode.
package com.tuya.smart.home.sdk;

import android.text.TextUtils;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IResultCallback;

public class UserManager {
    /** Code types of sendVerifyCodeWithUserName. */
    static final int TYPE_REGISTER = 1;
    static final int TYPE_RESET_PASSWORD = 3;

    UserManager() {
    }

    public User getUser() {
        return CloudStandIn.session == null ? null : CloudStandIn.session.user;
    }

    public boolean isLogin() {
        return CloudStandIn.session != null;
    }

    public void logout(ILogoutCallback callback) {
        if (CloudStandIn.session == null) {
            CloudStandIn.post(() -> callback.onError("USER_SESSION_LOSS", "Not logged in"));
            return;
        }
        CloudStandIn.session = null;
        CloudStandIn.post(callback::onSuccess);
    }

    public void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback) {
        login(countryCode, email, passwd, true, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
        login(countryCode, phone, passwd, false, callback);
    }

    public void registerAccountWithEmail(String countryCode, String email, String passwd, String code,
                                         IRegisterCallback callback) {
        register(countryCode, email, passwd, code, true, callback);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String passwd, String code,
                                         IRegisterCallback callback) {
        register(countryCode, phone, passwd, code, false, callback);
    }

    /** type 1 = register (the account must be new), 3 = reset password (it must exist). */
    public void sendVerifyCodeWithUserName(String userName, String region, String countryCode, int type,
                                           IResultCallback callback) {
        String key = CloudStandIn.accountKey(userName);
        boolean exists = CloudStandIn.accounts.containsKey(key);
        // Type 2, which the real SDK takes for a login code, is rejected here as an unknown code
        // type.
        String[] error = key.isEmpty() ? new String[]{"PARAM_ERROR", "Account is empty"}
                : type == TYPE_REGISTER && exists ? new String[]{"USER_NAME_IS_EXIST", "Account already exists"}
                : type == TYPE_RESET_PASSWORD && !exists ? new String[]{"USER_NOT_EXISTS", "Account does not exist"}
                : type != TYPE_REGISTER && type != TYPE_RESET_PASSWORD ? new String[]{"PARAM_ERROR", "Unknown code type"}
                : null;
        if (error != null) {
            CloudStandIn.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        // Unlike the real SDK, which delivers the code by email or SMS, the stub only stores it in
        // the in-memory cloud.
        CloudStandIn.sendCode(key, type);
        CloudStandIn.post(callback::onSuccess);
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword,
                                   IResetPasswordCallback callback) {
        resetPassword(countryCode, email, code, newPassword, true, callback);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword,
                                   IResetPasswordCallback callback) {
        resetPassword(countryCode, phone, code, newPassword, false, callback);
    }

    /** The account if it is of that kind (and, for a phone, of that country code), else null. */
    private static CloudStandIn.Account find(String countryCode, String account, boolean email) {
        CloudStandIn.Account a = CloudStandIn.accounts.get(CloudStandIn.accountKey(account));
        if (a == null || email != !a.user.getEmail().isEmpty()) {
            return null;
        }
        return email || a.user.getPhoneCode().equals(countryCode) ? a : null;
    }

    private void login(String countryCode, String account, String passwd, boolean email, ILoginCallback callback) {
        CloudStandIn.Account a = find(countryCode, account, email);
        if (a == null || !a.password.equals(passwd)) {
            CloudStandIn.post(() -> callback.onError("USER_PASSWD_WRONG", "Incorrect account or password"));
            return;
        }
        CloudStandIn.session = a;
        CloudStandIn.post(() -> callback.onSuccess(a.user));
    }

    /** A new account is logged in at once. */
    private void register(String countryCode, String account, String passwd, String code, boolean email,
                          IRegisterCallback callback) {
        String key = CloudStandIn.accountKey(account);
        String[] error = key.isEmpty() || TextUtils.isEmpty(passwd) ? new String[]{"PARAM_ERROR", "Account or password is empty"}
                : email != key.contains("@") ? new String[]{"PARAM_ERROR", "Account is not " + (email ? "an email" : "a phone number")}
                : CloudStandIn.accounts.containsKey(key) ? new String[]{"USER_NAME_IS_EXIST", "Account already exists"}
                : !CloudStandIn.takeCode(key, code, TYPE_REGISTER) ? new String[]{"IPC_CODE_ERROR", "Incorrect verification code"}
                : null;
        if (error != null) {
            CloudStandIn.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        CloudStandIn.Account a = CloudStandIn.createAccount(countryCode, key, passwd);
        CloudStandIn.session = a;
        CloudStandIn.post(() -> callback.onSuccess(a.user));
    }

    private void resetPassword(String countryCode, String account, String code, String newPassword, boolean email,
                               IResetPasswordCallback callback) {
        CloudStandIn.Account a = find(countryCode, account, email);
        String[] error = a == null ? new String[]{"USER_NOT_EXISTS", "Account does not exist"}
                : TextUtils.isEmpty(newPassword) ? new String[]{"PARAM_ERROR", "Password is empty"}
                : !CloudStandIn.takeCode(account, code, TYPE_RESET_PASSWORD) ? new String[]{"IPC_CODE_ERROR", "Incorrect verification code"}
                : null;
        if (error != null) {
            CloudStandIn.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        a.password = newPassword;
        CloudStandIn.post(callback::onSuccess);
    }
}
