package com.tuya.appsdk.sample.user.resetPassword;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.resource.JumpTextWatcher;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Forgotten password: a verification code to the account's email or phone, then a new password.
 */
public class UserResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    //获取验证码时使用的类型: 重置密码
    private final int mResetPasswordType = 3;
    private EditText etAccount, etCode, etPassword;
    private TextView tvCountryCode, tv_user_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_reset_password);
        Toolbar mToolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());

        Button btnReset = findViewById(R.id.btnReset);
        Button btnCode = findViewById(R.id.btnCode);
        btnReset.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        etAccount = findViewById(R.id.etAccount);
        etPassword = findViewById(R.id.etPassword);
        etCode = findViewById(R.id.etCode);
        //输入框跳转
        etAccount.addTextChangedListener(new JumpTextWatcher(etAccount, etPassword));
        etPassword.addTextChangedListener(new JumpTextWatcher(etPassword, etCode));
        etCode.addTextChangedListener(new JumpTextWatcher(etCode, btnReset));

        //国家: 读取登录时保存的, 点击在美国/中国之间切换
        tvCountryCode = findViewById(R.id.tvCountryCode);
        tv_user_account = findViewById(R.id.tv_user_account);
        showCountry(readCountry());
        tvCountryCode.setOnClickListener(v -> {
            showCountry(isUs() ? "CN" : "US");
            saveCountry(tvCountryCode.getText().toString());
        });
    }

    @Override
    public void onClick(View v) {
        String account = etAccount.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String countryCode = isUs() ? "1" : "86";
        if (account.isEmpty()) {
            toast(getString(isUs() ? R.string.user_email_is_empty : R.string.user_email_or_phone_is_empty));
            return;
        }
        if (v.getId() == R.id.btnCode) {
            TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(account, "", countryCode, mResetPasswordType, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    toast(error);
                }

                @Override
                public void onSuccess() {
                    toast(getString(R.string.user_got_validate_code));
                }
            });
        } else if (v.getId() == R.id.btnReset) {
            if (code.isEmpty()) {
                toast(getString(R.string.user_code_is_empty));
                return;
            }
            if (password.isEmpty()) {
                toast(getString(R.string.user_password_is_empty));
                return;
            }
            IResetPasswordCallback callback = new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    toast(getString(R.string.user_reset_password_success));
                    finish();
                }

                @Override
                public void onError(String code, String error) {
                    toast(error);
                }
            };
            if (ValidatorUtil.isEmail(account)) {
                TuyaHomeSdk.getUserInstance().resetEmailPassword(countryCode, account, code, password, callback);
            } else {
                TuyaHomeSdk.getUserInstance().resetPhonePassword(countryCode, account, code, password, callback);
            }
        }
    }

    private boolean isUs() {
        return tvCountryCode.getText().toString().equals("US");
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    // 显示国家: 旗帜 + 下拉箭头, 以及账号提示
    private void showCountry(String country) {
        boolean us = country.equals("US");
        tvCountryCode.setText(us ? "US" : "CN");
        tv_user_account.setText(us ? R.string.user_account_us_tips : R.string.user_account_tips);
        Drawable flag = getResources().getDrawable(us ? R.mipmap.us : R.mipmap.china);
        flag.setBounds(0, 0, flag.getMinimumWidth(), flag.getMinimumHeight());
        Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
        xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());
        tvCountryCode.setCompoundDrawables(flag, null, xjtDrawable, null);
    }

    //读取本地保存的国家, 默认美国
    private String readCountry() {
        String country = null;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(getFilesDir(), "login_country.txt"))))) {
            country = br.readLine();
        } catch (IOException e) {
            // none saved yet
        }
        return country == null || country.isEmpty() ? "US" : country;
    }

    //保存选择的国家
    private void saveCountry(String country) {
        try (FileOutputStream os = new FileOutputStream(new File(getFilesDir(), "login_country.txt"))) {
            os.write(country.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
