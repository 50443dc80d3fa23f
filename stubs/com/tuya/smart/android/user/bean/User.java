// Stand-in for the outside home SDK: the logged-in account.
package com.tuya.smart.android.user.bean;

public class User {
    private final String email;
    private final String mobile;
    private final String phoneCode;

    public User(String email, String mobile, String phoneCode) {
        this.email = email;
        this.mobile = mobile;
        this.phoneCode = phoneCode;
    }

    /** "" for a phone account. */
    public String getEmail() {
        return email;
    }

    /** "" for an email account. */
    public String getMobile() {
        return mobile;
    }

    /** The country code the account was registered with, e.g. "1" or "86". */
    public String getPhoneCode() {
        return phoneCode;
    }
}
