/*
 * Runs the account sign-up screen: it collects an account, password and verification code, then
 * asks the SDK's user instance either to send a code or to register by email or by phone. The
 * region shown in the country text view (US or CN) picks the dial code, the hint text and the flag
 * icon. Tapping that view toggles the region and writes it to a private file, which is read back
 * on the next start. After a successful registration, if the save box is checked, the trimmed
 * account and password are written through LoginAccountCipher to a second private file.
 */
package com.tuya.appsdk.sample.user.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.resource.JumpTextWatcher;
import com.tuya.appsdk.sample.user.login.LoginAccountCipher;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class UserRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserRegisterActivity";
    private CheckBox cb_save_pwd;
    private EditText etAccount,etPassword;
    //邮箱正则校验
    private final String emailRegex = "^[a-z0-9A-Z]([_\\-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private final Pattern emailPattern = Pattern.compile(emailRegex);
    //获取验证码时使用的类型
    private final int mRegisterType=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_register);
        Toolbar mToolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnRegister = findViewById(R.id.btnRegister);
        Button btnCode = findViewById(R.id.btnCode);
        btnRegister.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        cb_save_pwd = findViewById(R.id.cb_save_pwd);
        etAccount = findViewById(R.id.etAccount);
        etPassword = findViewById(R.id.etPassword);
        // Kept local because onClick reads the code again by its view id.
        final EditText etCode = findViewById(R.id.etCode);
        //输入框跳转
        etAccount.addTextChangedListener(new JumpTextWatcher(etAccount, etPassword));
        etPassword.addTextChangedListener(new JumpTextWatcher(etPassword, etCode));
        etCode.addTextChangedListener(new JumpTextWatcher(etCode, btnRegister));

        TextView tv_countryCode = findViewById(R.id.tvCountryCode);
        //设置默认读取本地保存的国家，如果没有默认美国
        tv_countryCode.setText(readCountry());
        TextView tv_user_account = findViewById(R.id.tv_user_account);
        // Only the exact text "US" takes this branch. Any other saved text gets the China flag and
        // the general hint but stays on screen as read, and onClick then dials "86" for it.
        if (tv_countryCode.getText().equals("US")) {
            tv_user_account.setText(getResources().getString(R.string.user_account_us_tips));
            // setCompoundDrawables draws with the bounds it is given, so without setBounds the
            // icons would have zero size and not appear.
            Drawable drawable = getResources().getDrawable(R.mipmap.us);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
            xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());
            tv_countryCode.setCompoundDrawables(drawable, null, xjtDrawable, null);
        } else {
            tv_user_account.setText(getResources().getString(R.string.user_account_tips));
            Drawable drawable = getResources().getDrawable(R.mipmap.china);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
            xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());
            tv_countryCode.setCompoundDrawables(drawable, null, xjtDrawable, null);
        }

        tv_countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked view, which carries this id itself, so the lookup returns v.
                TextView tv_countryCode = v.findViewById(R.id.tvCountryCode);
                if (tv_countryCode.getText().equals("US")) {
                    tv_user_account.setText(getResources().getString(R.string.user_account_tips));
                    tv_countryCode.setText("CN");
                    Drawable drawable = getResources().getDrawable(R.mipmap.china);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
                    xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());
                    tv_countryCode.setCompoundDrawables(drawable, null, xjtDrawable, null);

                } else {
                    tv_user_account.setText(getResources().getString(R.string.user_account_us_tips));
                    tv_countryCode.setText("US");
                    Drawable drawable = getResources().getDrawable(R.mipmap.us);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
                    xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());
                    tv_countryCode.setCompoundDrawables(drawable, null, xjtDrawable, null);
                }
                // Written after the toggle so that readCountry restores the newly chosen region on
                // the next launch.
                saveCountry(tv_countryCode.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        //获取输入的账号
        String account = ((EditText) findViewById(R.id.etAccount)).getText().toString().trim();
        TextView tv_countryCode = findViewById(R.id.tvCountryCode);
        // Maps the region to its dial code: "US" gives "1" and anything else gives "86".
        String countryCode = tv_countryCode.getText().equals("US") ? "1" : "86";
        //获取输入密码
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();
        //获取输入验证码
        String code = ((EditText) findViewById(R.id.etCode)).getText().toString().trim();
        //校验输入框内容
        boolean matches = emailPattern.matcher(account).matches();
        // An empty account stops both buttons. The US region asks for an email, and the other
        // region asks for an email or phone number.
        if (account.isEmpty()) {
            if (tv_countryCode.getText().equals("US")) {
                Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_email_is_empty), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_email_or_phone_is_empty), Toast.LENGTH_LONG).show();
            }
            return;
        }
        //开始请求注册
        if (v.getId() == R.id.btnRegister) {

            // Built before the password check but only handed over when a register request is
            // actually sent.
            IRegisterCallback iRegisterCallback = new IRegisterCallback() {
                @Override
                public void onSuccess(User user) {
                    // The fields are read at success time, so text changed while the request was
                    // pending is what gets saved.
                    if (cb_save_pwd.isChecked()) {
                        saveLoginAccountPwd();
                    }
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_register_success), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(UserRegisterActivity.this, error, Toast.LENGTH_LONG).show();
                }
            };
            if (password.isEmpty()) {
                Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_password_is_empty), Toast.LENGTH_LONG).show();
                return;
            } else {
                if (account.contains("@")) {
                    if (matches) {
                        TuyaHomeSdk.getUserInstance().registerAccountWithEmail(countryCode, account, password, code, iRegisterCallback);
                    } else {
                        Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_register_email_error), Toast.LENGTH_LONG).show();
                    }

                } else {
                    TuyaHomeSdk.getUserInstance().registerAccountWithPhone(countryCode, account, password, code, iRegisterCallback);
                }
            }

        }
        //获取验证码
        else if (v.getId() == R.id.btnCode) {
            // Only a non-empty account is required here; the password is not checked before
            // requesting a code.
            TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(account, "", countryCode, mRegisterType, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(UserRegisterActivity.this, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_got_validate_code), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    //读取本地保存的国家
    private String readCountry() {
        // Also the value kept when the file does not exist, because the exception is only logged.
        String country = "US";
        File file = new File(getFilesDir(), "login_country.txt");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            // Only the first line is used, and an empty file gives null.
            country = br.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Covers both a missing file and an empty one, so the caller always gets non-empty text.
        if (country == null || country.isEmpty()) {
            country = "US";
        }

        return country;
    }


    //保存选择的国家
    private void saveCountry(String country) {
        // Opened without append, so each save replaces the previous region.
        File file = new File(getFilesDir(), "login_country.txt");
        try {

            //获得输出流
            FileOutputStream os = new FileOutputStream(file);
            //输出
            os.write(country.getBytes());

            //刷新
            os.flush();
            //关闭流
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取APP登录的账号和密码
    private void readLoginAccountPwd() {
        // Reverses saveLoginAccountPwd: it opens the single stored line and splits it on "##",
        // taking the account first and the password second.
        File file = new File(getFilesDir(), "login_account_pwd.txt");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String[] value = LoginAccountCipher.open(br.readLine()).split("##");
            etAccount.setText(value[0]);
            etPassword.setText(value[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //保存APP登录的账号和密码
    private void saveLoginAccountPwd() {
        File file = new File(getFilesDir(), "login_account_pwd.txt");
        try {

            // Account and password are trimmed and joined as "account##password" before sealing,
            // the layout readLoginAccountPwd splits on.
            String sealed = LoginAccountCipher.seal(etAccount.getText().toString().trim() + "##" + etPassword.getText().toString().trim());
            //获得输出流
            FileOutputStream os = new FileOutputStream(file);
            //输出
            os.write(sealed.getBytes());

            //刷新
            os.flush();
            //关闭流
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
