/*
 * Collects a Wi-Fi SSID and password and uses the SDK's multi-mode activator to pair a device
 * found by a Bluetooth scan onto that network, then returns the new device id to the caller. The
 * caller's intent extras describe the scanned device and say whether Wi-Fi is on. init builds a
 * ScanDeviceBean from these extras and pre-fills the form, first from the current connection and
 * then from the saved-credentials file. The enter button's text doubles as the pairing state:
 * pressing it while idle fetches a token and starts the activator. Pressing it while it reads
 * stop, by a tap or through performClick from the timer and failure callbacks, restores the form
 * and stops the activator.
 */
package com.tuya.appsdk.sample.device.config.ble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tuya.appsdk.sample.device.config.R;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.appsdk.sample.resource.JumpTextWatcher;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IMultiModeActivator;
import com.tuya.smart.sdk.api.IMultiModeActivatorListener;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

public class BleDeviceWifiPairActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout rl_back;
    Button btn_enter;
    TextView tv_connect_error_tip;
    TextView tv_switch_wifi;
    TextView tv_mac;
    TextView tv_connecting_tip;

    EditText et_ssid;
    EditText et_pwd;
    LinearLayout ll_password_eye;
    private ImageView iv_password_eye;
    /**
     * The eye click handler reads this flag before flipping it, so true means the next click shows
     * the password as plain text.
     */
    private boolean isPasswordShow = false;
    private CheckBox cb_save_pwd;

    LinearLayout ll_wifi_loading;
    CountDownTimer countDownTimer;

    /**
     * Set only when the activator reports a device; onDestroy then drops the bean.
     */
    boolean isConfigSucceed = false;
    private static final String TAG = "device_config_wifi_pair";
    /**
     * Static, so the single activator created at class load is shared by every instance of this
     * screen; stopActivator addresses it by the bean's uuid.
     */
    private static IMultiModeActivator mMultiModeActivator = TuyaHomeSdk.getActivator().newMultiModeActivator();
    /**
     * Null until a token fetch succeeds with a non-blank uuid, and while null stopActivator does
     * nothing.
     */
    private MultiModeActivatorBean multiModeActivatorBean;

    ScanDeviceBean scanDeviceBean;
    boolean isWifiOpen = false;

    /**
     * Cleared when pairing starts and set again on stop, pairing failure or token failure; the
     * back arrow and the system back key only finish the screen while it is true.
     */
    boolean isExit = true;
    /**
     * Set when the user opens system Wi-Fi settings, so onResume re-reads the SSID on return only
     * in that case.
     */
    private boolean isClickSwitchWifi = false;
    private Context context;
    private String language;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_config_wifi_pair);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        checkPermission();//检测定位权限以便于检测wifi的SSID
        context = this;
        init();
    }

    private void init() {

        // A two-letter language code: "zh" picks the Chinese toast and timeout text, and any other
        // value picks the English ones.
        language = getResources().getConfiguration().locale.getLanguage();

        ll_wifi_loading = findViewById(R.id.ll_wifi_loading);
        ll_wifi_loading.setVisibility(View.INVISIBLE);
        rl_back = findViewById(R.id.rl_back);
        btn_enter = findViewById(R.id.btn_enter);
        tv_connect_error_tip = findViewById(R.id.tv_connect_error_tip);
        tv_switch_wifi = findViewById(R.id.tv_switch_wifi);
        tv_mac = findViewById(R.id.tv_mac);
        tv_connecting_tip = findViewById(R.id.tv_connecting_tip);

        et_ssid = findViewById(R.id.et_ssid);
        et_pwd = findViewById(R.id.et_pwd);
        cb_save_pwd = findViewById(R.id.cb_save_pwd);

        et_ssid.addTextChangedListener(new JumpTextWatcher(et_ssid, et_pwd));
        et_pwd.addTextChangedListener(new JumpTextWatcher(et_pwd, btn_enter));

        iv_password_eye = findViewById(R.id.iv_password_eye);
        ll_password_eye = findViewById(R.id.ll_password_eye);
        ll_password_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch runs on the value before the toggle at the end: true shows plain text
                // with the show icon, false masks it with the hide icon.
                if (isPasswordShow) {
                    iv_password_eye.setImageDrawable(getResources().getDrawable(R.mipmap.password_show));
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password_eye.setImageDrawable(getResources().getDrawable(R.mipmap.password_hide));
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isPasswordShow = !isPasswordShow;
            }
        });

        btn_enter.setOnClickListener(this);
        tv_switch_wifi.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        // The caller must supply extras, because a null Bundle fails on the next line; missing
        // keys leave false, 0 or null in the bean.
        Bundle b = getIntent().getExtras();
        isWifiOpen = b.getBoolean("isWifiOpen");
        scanDeviceBean = new ScanDeviceBean();
        scanDeviceBean.setDeviceType(b.getInt("device_type"));
        scanDeviceBean.setUuid(b.getString("uuid"));
        scanDeviceBean.setAddress(b.getString("address"));
        scanDeviceBean.setMac(b.getString("mac"));

        // The live SSID goes in first, so readWifiAccountPwd fills the saved SSID only if the
        // field is still blank, and fills the saved password when the two SSIDs match.
        autoCheckSsid();
        readWifiAccountPwd();

        // 倒计时45S
        countDownTimer = new CountDownTimer(45 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Appends whole seconds left, so with 30500 ms remaining the tip ends in 30S.
                tv_connecting_tip.setText(getResources().getString(R.string.device_config_wifi_connecting) + millisUntilFinished / 1000 + "S");

            }

            @Override
            public void onFinish() {//倒计时结束，超时停止配网
                // Acts only if pairing is still running, which the button's stop text shows;
                // performClick runs the stop branch of onClick, restoring the form and stopping
                // the activator before the timeout message is written.
                if (btn_enter.getText().equals(getResources().getString(R.string.device_config_stop))) {
                    btn_enter.performClick();
                    String str = "";
                    if (language.equals("zh")) {
                        str = "error:连接超时。\n请检查账号，密码或者网络设置。";
                    } else {
                        str = "error:Connect timeout.\nPlease check accounts, passwords, an" +
                                "d routes";
                    }
                    tv_connect_error_tip.setText(str);
                }

            }
        };

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_enter) {
            if (btn_enter.getText().equals(getResources().getString(R.string.ble_device_config_wifi_enter))) {
                // An empty SSID stops here with a toast, but an empty password is allowed.
                final String ssid = Objects.requireNonNull(et_ssid.getText()).toString();
                if (TextUtils.isEmpty(ssid)) {
                    if (language.equals("zh")) {
                        Toast.makeText(context, "WiFi账号为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "WiFi is Null", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Switching the text to stop marks pairing as running for the timer and the
                // failure callbacks.
                btn_enter.setText(getResources().getString(R.string.device_config_stop));
                tv_connect_error_tip.setText("");

                et_ssid.setEnabled(false);
                et_pwd.setEnabled(false);
                isExit = false;
                rl_back.setVisibility(View.INVISIBLE);
                ll_wifi_loading.setVisibility(View.VISIBLE);
                tv_mac.setVisibility(View.VISIBLE);
                // Shows the Wi-Fi MAC derived from the Bluetooth address by getRealMac, not the
                // address itself.
                tv_mac.setText("MAC " + getRealMac(scanDeviceBean.getAddress()));
                startDualActivator(ssid, Objects.requireNonNull(et_pwd.getText()).toString());
            } else {
                // The stop branch, reached by a user tap or by performClick from the timeout and
                // failure paths.
                btn_enter.setText(getResources().getString(R.string.ble_device_config_wifi_enter));
                et_ssid.setEnabled(true);
                et_pwd.setEnabled(true);
                isExit = true;
                rl_back.setVisibility(View.VISIBLE);
                ll_wifi_loading.setVisibility(View.INVISIBLE);

                stopActivator();
            }
        } else if (id == R.id.tv_switch_wifi) {
            // Settings open only while the fields are editable, that is, while no pairing runs.
            if (et_ssid.isEnabled()) {
                // 跳转到WIFI设置界面
                isClickSwitchWifi = true;
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == R.id.rl_back) {
            if (isExit) {
                Intent i = new Intent();
                i.putExtra("key_r", "back");
                // Result code 3 with key_r = back tells the caller the user left without pairing;
                // the success path uses the same code with start_rename.
                setResult(3, i);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While pairing runs the back key is swallowed, so the user must press stop first.
        if (isExit) {
            Intent i = new Intent();
            i.putExtra("key_r", "back");
            setResult(3, i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The activator is stopped whether or not pairing finished, so it calls no destroyed screen.
            stopActivator();
            // The bean is cleared only after success; stopActivator above has already used its
            // uuid.
            if (isConfigSucceed) {
                multiModeActivatorBean = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SSID field is overwritten only after a trip to Wi-Fi settings, only if Wi-Fi was on
        // at launch, and only if the name is readable.
        if (isClickSwitchWifi) {
            isClickSwitchWifi = false;
            if (isWifiOpen) {
                String ssid = getConnectWifiSsid();
                // Android reports <unknown ssid> when the name can't be read; the field is then
                // left as it is.
                if (ssid.contains("<unknown"))
                    return;
                et_ssid.setText(ssid);
            }
        }
    }

    /**
     * 检查定位权限
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Requests both location permissions together if either one is missing, using request
            // code 1001.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        }
    }

    private void startDualActivator(String ssid, String password) {
        // A token is fetched for the current home on each attempt, and pairing starts only inside
        // its success callback.
        final long homeId = HomeModel.getCurrentHome(this);
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                // A blank uuid skips pairing entirely, and the button keeps reading stop until the
                // user taps it.
                if (!scanDeviceBean.getUuid().trim().equals("")) {
                    multiModeActivatorBean = new MultiModeActivatorBean();
                    multiModeActivatorBean.deviceType = scanDeviceBean.getDeviceType();
                    multiModeActivatorBean.uuid = scanDeviceBean.getUuid();
                    multiModeActivatorBean.address = scanDeviceBean.getAddress();
                    multiModeActivatorBean.mac = scanDeviceBean.getMac();
                    multiModeActivatorBean.ssid = ssid;
                    multiModeActivatorBean.pwd = password;
                    multiModeActivatorBean.token = token;
                    multiModeActivatorBean.homeId = homeId;
                    // The same 45 s as the on-screen countdown.
                    multiModeActivatorBean.timeout = 45 * 1000L;

                    // The countdown runs only on Android 10 (Q) and newer; older versions show no
                    // countdown and get no timeout message from it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        countDownTimer.start();
                    }

                    mMultiModeActivator.startActivator(multiModeActivatorBean, new IMultiModeActivatorListener() {
                        @Override
                        public void onSuccess(DeviceBean deviceBean) {
                            // A null device is ignored, which leaves the screen in the running
                            // state.
                            if (deviceBean != null) {
                                ll_wifi_loading.setVisibility(View.VISIBLE);
                                isConfigSucceed = true;

                                // Credentials are saved only on success and only if the box is
                                // ticked, replacing the previously saved pair.
                                if (cb_save_pwd.isChecked()) {
                                    saveWifiAccountPwd();
                                }

                                Intent i = new Intent();
                                i.putExtra("key_r", "start_rename");
                                i.putExtra("deviceId", deviceBean.getDevId());

                                // Hands back the new device id under key_r = start_rename with
                                // result code 3, then closes; onDestroy stops the activator
                                // afterwards.
                                setResult(3, i);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(int code, String error, Object handle) {
                            // Shows the SDK's code and message, then reuses the stop branch of
                            // onClick if the button still reads stop, so the form becomes editable
                            // again.
                            if (tv_connect_error_tip != null) {
                                tv_connect_error_tip.setText("error: code = " + code + " msg = " + error);
                            }
                            isExit = true;
                            if (btn_enter.getText().equals(getResources().getString(R.string.device_config_stop))) {
                                btn_enter.performClick();
                            }
                        }

                    });
                }
            }

            @Override
            public void onFailure(String code, String error) {
                // Same recovery as a pairing failure, but here no bean exists yet, so the stop
                // branch's stopActivator call does nothing.
                if (tv_connect_error_tip != null) {
                    tv_connect_error_tip.setText("getToken failed: code = " + code + " msg = " + error);
                }
                isExit = true;
                if (btn_enter.getText().equals(getResources().getString(R.string.device_config_stop))) {
                    btn_enter.performClick();
                }
            }
        });

    }

    private void stopActivator() {
        // With no bean, because no token arrived yet or it was cleared after success, there is
        // nothing to stop.
        if (multiModeActivatorBean != null) {
            mMultiModeActivator.stopActivator(multiModeActivatorBean.uuid);
        }
    }

    private void autoCheckSsid() {
        if (isWifiOpen) {
            String ssid = getConnectWifiSsid();
            if (ssid.contains("<unknown"))
                return;
            // Fills only an empty field, so text the user already typed is kept.
            if (et_ssid.getText().toString().trim().equals("")) {
                et_ssid.setText(ssid);
            }
        }
    }

    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiManager wraps the SSID in double quotes; removing them yields the bare name.
        return wifiInfo.getSSID().replace("\"", "").replace("\"", "");
    }

    /**
     * 根据蓝牙地址推算设备wifi的mac地址
     *
     * @return 设备wifi的mac地址
     */
    private String getRealMac(String mac) {
        // An address without colons gives an empty string, so the label reads just MAC.
        if (mac.contains(":")) {

            // 如果最后一组是B，那么就认为此设备的wifi最后一组为A
            String[] macStr = mac.split(":");
            String macReal = "";
            boolean isHaveMaoHao = false;
            //看最后一组字符穿
            String lastDigitText = macStr[macStr.length - 1].substring(1);
            int lastDigit = 0;
            if (lastDigitText.equals("A")) {
                lastDigit = 10;
            } else if (macStr[macStr.length - 1].substring(1).equals("B")) {
                lastDigit = 11;
            } else if (macStr[macStr.length - 1].substring(1).equals("C")) {
                lastDigit = 12;
            } else if (macStr[macStr.length - 1].substring(1).equals("D")) {
                lastDigit = 13;
            } else if (macStr[macStr.length - 1].substring(1).equals("E")) {
                lastDigit = 14;
            } else if (macStr[macStr.length - 1].substring(1).equals("F")) {
                lastDigit = 15;
            } else {
                lastDigit = Integer.parseInt(macStr[macStr.length - 1].substring(1));
            }
            // Decrements that digit and wraps 0 to 15: with AA:BB:CC:DD:EE:FB the B is 11, becomes
            // 10, and the group becomes FA; a group ending in 0, such as E0, becomes EF.
            lastDigit = lastDigit == 0 ? 15 : lastDigit - 1;
            // Rebuilds the last group from its untouched first character plus the new digit in
            // uppercase hex.
            macStr[macStr.length > 0 ? macStr.length - 1 : 0] = macStr[macStr.length > 0 ? macStr.length - 1 : 0].substring(0, 1)
                    + Integer.toHexString(lastDigit).toUpperCase();

            // Rejoins the groups with colons, putting none before the first.
            for (String group : macStr) {
                if (!isHaveMaoHao) {
                    macReal += group;
                    isHaveMaoHao = true;
                } else {
                    macReal += ":" + group;
                }
            }

            return macReal;
        } else {
            return "";
        }
    }

    /**
     * 从文件里读取保存的ssid和pwd
     */
    private void readWifiAccountPwd() {
        File file;
        file = new File(getFilesDir(), "wifi_account_pwd.txt");
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            // The file holds one line in the form ssid##pwd; the limit of -1 keeps a trailing
            // empty password, so info[1] exists.
            String[] info = bufferedReader.readLine().split("##", -1);
            // The saved password is filled in only when the SSID field exactly matches the saved
            // SSID.
            if (et_ssid.getText().toString().equals(info[0])) {
                et_pwd.setText(info[1]);
            }
            // A blank SSID field takes both saved values.
            if (et_ssid.getText().toString().trim().isEmpty()) {
                et_ssid.setText(info[0]);
                et_pwd.setText(info[1]);
            }

        } catch (FileNotFoundException e) {
            // A missing file, as before the first save, just leaves the fields as they are.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * (如果选中了)保存wifi账号密码到文件
     */
    private void saveWifiAccountPwd() {
        // Overwrites the single line that readWifiAccountPwd parses; both sides use the platform
        // default charset.
        File file = new File(getFilesDir(), "wifi_account_pwd.txt");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            String info = et_ssid.getText().toString() + "##" + et_pwd.getText().toString();
            byte[] bytes = info.getBytes();
            fos.write(bytes);   // 写入
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
