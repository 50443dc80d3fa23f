/*
 * Collects an account and password, sends them to the home SDK's email or phone login, and reports
 * to its caller with result code 3 and a "key_r" extra. That extra is "remove" on success or
 * "back" on leaving. A region label toggling between "US" and "CN" sets the dial code, hint and
 * flag, and is kept in login_country.txt across launches. When the save box is checked, a
 * successful login stores a "##"-joined account and password line, passed through
 * LoginAccountCipher.seal, in login_account_pwd.txt; onCreate reads it back through
 * LoginAccountCipher.open to prefill the fields.
 */
package com.tuya.appsdk.sample.user.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.resource.JumpTextWatcher;
import com.tuya.appsdk.sample.user.resetPassword.UserResetPasswordActivity;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * User login activity    账密登录
 *
 */
public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPassword;
    /**
     * False means the password field currently masks its text; the eye handler flips it after each
     * switch.
     */
    private boolean isPasswordShow = false;
    private ImageView iv_password_eye;
    private LinearLayout ll_password_eye;
    private   CheckBox cb_save_pwd; // check box




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ka_login);

        //顶部AppBar
        Toolbar topAppBar= findViewById(R.id.topAppBar);

        setSupportActionBar(topAppBar);

        // 监听NavigationIcon回调
        topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the same result as the system back button in onBackPressed, so the caller
                // treats both the same way.
                Intent intent = new Intent();

                intent.putExtra("key_r","back");  // 参数

                {
                    setResult(3,intent);
                    UserLoginActivity.this.finish();
                }
            }
        });

        //登录 和 忘记密码
        Button loginBtn = findViewById(R.id.btnLogin);
        TextView tv_forget = findViewById(R.id.tv_forget);
        loginBtn.setOnClickListener(this);
        tv_forget.setOnClickListener(this);


        //账号和密码输入框
        etAccount = findViewById(R.id.etAccount);
        etPassword = findViewById(R.id.etPassword);


        // 输入监听
        etAccount.addTextChangedListener(new JumpTextWatcher(etAccount,etPassword));
        etPassword.addTextChangedListener(new JumpTextWatcher(etPassword,loginBtn));



        // 显示/隐藏 密码
        iv_password_eye = findViewById(R.id.iv_password_eye);

        ll_password_eye = findViewById(R.id.ll_password_eye);

        ll_password_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the password was masked, shows the plain text and the "show" icon;
                // otherwise masks it again. It then flips the flag so the next click does the
                // opposite.
                if(!isPasswordShow){

                    iv_password_eye.setImageDrawable(getResources().getDrawable(com.tuya.appsdk.sample.user.R.mipmap.password_show));

                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }else{

                    iv_password_eye.setImageDrawable(getResources().getDrawable(com.tuya.appsdk.sample.user.R.mipmap.password_hide));

                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }

                isPasswordShow = !isPasswordShow;

            }
        });


        cb_save_pwd = findViewById(R.id.cb_save_pwd);


        //读取已经保存的
        readLoginAccountPwd();

        //  国家区号 地区
        TextView tvCountryCode = findViewById(R.id.tvCountryCode);
        // The anonymous listener set further down replaces this one, as a view keeps a single
        // click listener. The label's clicks therefore go to the region toggle rather than to
        // onClick.
        tvCountryCode.setOnClickListener(this);
        // The stored region, or "US" when nothing has been saved yet, drives both the flag and the
        // hint below.
        tvCountryCode.setText(readCountry());


        // 根据保存的国家区号，显示中国/美国
        TextView tv_user_account = findViewById(R.id.tv_user_account);
        if(tvCountryCode.getText().equals("US")){

            tv_user_account.setText(getResources().getString(R.string.user_account_us_tips));
            Drawable usDrawable = getResources().getDrawable(R.mipmap.us);
            usDrawable.setBounds(0, 0, usDrawable.getMinimumWidth(), usDrawable.getMinimumHeight());

            Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
            xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());

            // Drawables passed to setCompoundDrawables need bounds, hence setBounds to their
            // minimum size. The flag sits left of the text and xjt to its right.
            tvCountryCode.setCompoundDrawables(usDrawable, null, xjtDrawable, null);
        }else{

            tv_user_account.setText(getResources().getString(R.string.user_account_tips));
            Drawable chinaDrawable = getResources().getDrawable(R.mipmap.china);
            chinaDrawable.setBounds(0, 0, chinaDrawable.getMinimumWidth(), chinaDrawable.getMinimumHeight());

            Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
            xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());

            tvCountryCode.setCompoundDrawables(chinaDrawable, null, xjtDrawable, null);
        }


        //国家区号监听，在美国/中国之间切换
        tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // findViewById on a view also matches the view itself, so this resolves to the
                // clicked label.
                TextView tvCountryCode = v.findViewById(R.id.tvCountryCode);

                // Toggles "US" to "CN" and any other text to "US", updating the hint and flag to
                // match.
                if(tvCountryCode.getText().equals("US")){

                    tv_user_account.setText(getResources().getString(R.string.user_account_tips));
                    tvCountryCode.setText("CN");

                    Drawable chinaDrawable = getResources().getDrawable(R.mipmap.china);
                    chinaDrawable.setBounds(0, 0, chinaDrawable.getMinimumWidth(), chinaDrawable.getMinimumHeight());

                    Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
                    xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());

                    tvCountryCode.setCompoundDrawables(chinaDrawable, null, xjtDrawable, null);
                }else{
                    tv_user_account.setText(getResources().getString(R.string.user_account_us_tips));
                    tvCountryCode.setText("US");

                    Drawable usDrawable = getResources().getDrawable(R.mipmap.us);
                    usDrawable.setBounds(0, 0, usDrawable.getMinimumWidth(), usDrawable.getMinimumHeight());

                    Drawable xjtDrawable = getResources().getDrawable(R.mipmap.xjt);
                    xjtDrawable.setBounds(0, 0, xjtDrawable.getMinimumWidth(), xjtDrawable.getMinimumHeight());

                    tvCountryCode.setCompoundDrawables(usDrawable, null, xjtDrawable, null);
                }

                // 持久化保存。
                saveCountry(tvCountryCode.getText().toString());
            }
        });

    }

    @Override
    public void onClick(View v) {

        TextView tvCountryCode = findViewById(R.id.tvCountryCode);

        String countryCode = "";

        // Maps the region label to the dial code passed to the SDK login: "US" gives "1", and any
        // other label gives "86".
        if(tvCountryCode.getText().equals("US")){
            countryCode = "1";
        }else{
            countryCode = "86";
        }

        // Both values are trimmed, so leading or trailing spaces typed in the password are not
        // sent.
        String account = ((EditText) findViewById(R.id.etAccount)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();

        if(v.getId()==R.id.btnLogin){

            ILoginCallback iLoginCallback = new ILoginCallback() {
                @Override
                public void onSuccess(User user) {

                    Toast.makeText(UserLoginActivity.this, getResources().getString(R.string.user_login_success), Toast.LENGTH_SHORT).show();

                    // Credentials are written only after the SDK confirms the login, so a failed
                    // attempt never overwrites a saved pair.
                    if(cb_save_pwd.isChecked()){
                        saveLoginAccountPwd();
                    }

                    Intent intent = new Intent();

                    // "remove" tells LoginMainActivity to open the main screen and close itself.
                    intent.putExtra("key_r","remove");  // 参数

                    {
                        setResult(3,intent);
                        UserLoginActivity.this.finish();
                    }
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(UserLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            };

            // An empty account stops before any SDK call. The message names email alone for "US",
            // and email or phone otherwise.
            if (account.isEmpty()) {
                if(tvCountryCode.getText().equals("US")){
                    Toast.makeText(this, getResources().getString(R.string.user_email_is_empty), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.user_email_or_phone_is_empty), Toast.LENGTH_LONG).show();
                }

                return;
            }

            if (password.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.user_password_is_empty), Toast.LENGTH_LONG).show();
                return;
            }

            // Any string ValidatorUtil accepts as an email goes to the email login. Everything
            // else, such as a plain digit string, is tried as a phone number with the chosen dial
            // code.
            if (ValidatorUtil.isEmail(account)) {
                TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode, account, password, iLoginCallback);
            } else {
                TuyaHomeSdk.getUserInstance().loginWithPhonePassword(countryCode, account, password, iLoginCallback);
            }
        }else if(v.getId()==R.id.tv_forget){
            startActivity(new Intent(this, UserResetPasswordActivity.class));
        }
    }


    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();

        // "back" leaves LoginMainActivity on its launch screen instead of moving to the main
        // screen.
        intent.putExtra("key_r","back");  // 参数

        {
            setResult(3,intent);
            this.finish();
        }
    }

    // 读取保存的国家编码
    private String readCountry(){

        //默认 US
        String retData = "US";

        // Lives in the app's internal files directory. A missing file raises
        // FileNotFoundException, which is caught, so the default "US" is returned.
        File file = new File(getFilesDir(),"login_country.txt");

        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

            // 读取文件内容
            String content = bufferedReader.readLine();

            // Only the first line counts; saveCountry writes the code with no line break.
            if(!content.isEmpty()){
                retData = content;
            }


        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retData;
    }
    //保存国家编码
    private void saveCountry(String countryData){

        // 获取指定文件路径
        File file = new File(getFilesDir(),"login_country.txt");

       // 将数据写入文件
        try {
            // Opening without append mode truncates the file, so each save replaces the previous
            // region rather than adding to it.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(countryData.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    // 读取账号密码
    private void readLoginAccountPwd(){
        File file = new File(getFilesDir(),"login_account_pwd.txt");

        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

            // 读取文件内容 (加密保存)
            String content = LoginAccountCipher.open(bufferedReader.readLine());

            // The saved line joins account and password with "##"; for example, "user##pass"
            // splits into account "user" and password "pass".
            String [] arrDatas = content.split("##");


            etAccount.setText(arrDatas[0]);
            etPassword.setText(arrDatas[1]);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 登录成功后 保存账号密码
    private void saveLoginAccountPwd(){

        File file = new File(getFilesDir(),"login_account_pwd.txt");

        try {
            // Uses the same "##" join that readLoginAccountPwd splits on, built from the trimmed
            // field values.
            String sealed = LoginAccountCipher.seal(etAccount.getText().toString().trim()+"##"+etPassword.getText().toString().trim());
            FileOutputStream fos = new FileOutputStream(file);
            // Written with no trailing line break and overwriting any earlier file;
            // readLoginAccountPwd reads back its first line.
            fos.write(sealed.getBytes());
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
