/*
 * Runs the settings screen for one device: it shows the serial, name, MAC and firmware version,
 * and offers two switches bound to data points 112 and 113, renaming, removal and a link to the
 * upgrade screen. Switch state comes from three places: readParam seeds it from cached data
 * points, the device listener applies live reports, and getOtaInfo fills the version label and the
 * upgrade flag. A user toggle must pass a version gate (label text at least 1.0.12), and for 113
 * also a confirmation dialog, before publishDps sends a one-entry JSON map. The isRead flag stops
 * live reports from being sent back as commands. The caller gets result code 1 with "key_r"="back"
 * on back navigation and code 2 with "remove" after a successful removal.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

//设备控制主页-Setting
public class DeviceMgtControlSettingsActivity extends AppCompatActivity {

    /**
     * OTA handle for deviceId, queried by getOtaInfo on create and on every resume.
     */
    private ITuyaOta iTuyaOta;
    private String deviceId;
    private Context context;
    /**
     * Removal dialog, kept in a field so the cancel and confirm handlers created inside the click
     * listener can dismiss it.
     */
    Dialog dialog;
    /**
     * Device handle used for renaming, removal, publishing and the live-report listener; it is
     * reassigned in onCreate, and the later instance is the one that gets the listener that
     * onDestroy unregisters.
     */
    ITuyaDevice mDevice;
    Switch switch_cec_fun;
    Switch switch_surround_fun;
    /** True while a switch shows a device report instead of a user change. */
    private boolean isRead = false;
    EditText et_device_rename;
    DeviceBean deviceBean;
    /**
     * Schema of data point 112, set only by readParam; turnCecOnOff reads its mode and id, so
     * readParam must have found 112 before the CEC switch can publish.
     */
    SchemaBean schemaBean_112;
    /**
     * Schema of data point 113, set only by readParam and read by turnSurroundSoundOnOff in the
     * same way.
     */
    SchemaBean schemaBean_113;
    private TextView tv_device_sn;
    /**
     * Upgrade status from the last OTA reply; only the value 1 lets a tap on the version label
     * open the upgrade screen.
     */
    int updateState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_mgt_activity_control_settings);
        context = this;
        androidx.appcompat.widget.Toolbar toolbar  = findViewById(R.id.topAppBar);
        setSupportActionBar(toolbar);
        // Toolbar back arrow returns the same result as onBackPressed, code 1 with "key_r"="back",
        // so the caller handles both paths alike.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("key_r", "back");
                setResult(1, intent);
                finish();
            }
        });

        // Every SDK handle below is keyed by this extra, so the caller must supply "deviceId".
        deviceId = getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        iTuyaOta = TuyaHomeSdk.newOTAInstance(deviceId);

        tv_device_sn = findViewById(R.id.tv_device_sn);
        // Leading and trailing spaces are stripped from the id before it is shown as the serial.
        tv_device_sn.setText(deviceBean.devId.trim());

//        Switch
        switch_cec_fun = findViewById(R.id.switch_cec_fun);
        switch_surround_fun = findViewById(R.id.switch_surround_fun);

//        Edittext input
        et_device_rename = findViewById(R.id.et_device_rename);
        // DONE action plus plain single-line text makes the keyboard's action key fire the rename
        // listener below.
        et_device_rename.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_device_rename.setInputType(InputType.TYPE_CLASS_TEXT);
        et_device_rename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the DONE action renames; the whole field text is sent as the new name, and
                // a failure shows the SDK error text.
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    mDevice.renameDevice(et_device_rename.getText().toString(), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(DeviceMgtControlSettingsActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onSuccess() {
                        }
                    });

                }
                // Returning false leaves the action unconsumed, so the framework's default DONE
                // handling still runs after the rename request.
                return false;
            }
        });

//        获取ota信息
        getOtaInfo();


//        Remove device button
        findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View dialog_view = LayoutInflater.from(v.getContext()).inflate(R.layout.device_mgt_delete_dialog, null);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(v.getContext());
                builder.setView(dialog_view);
                dialog = builder.create();
                // The dialog is shown before the window is resized, and the window attributes are
                // changed after that.
                dialog.show();
//                获取dpi参数
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams dialog_params = dialog.getWindow().getAttributes();
                // Dialog width is three quarters of the screen width, e.g. a 1080 px wide screen
                // gives (int)(1080 * 0.75) = 810 px.
                dialog_params.width = (int) (dm.widthPixels * 0.75);
                dialog.getWindow().setAttributes(dialog_params);

                // Transparent window background lets the inflated layout define the visible shape
                // of the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_view.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog_view.findViewById(R.id.llConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes at once, and the removal result arrives later through
                        // the callback.
                        dialog.dismiss();

                        mDevice.removeDevice(new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(DeviceMgtControlSettingsActivity.this,"Activate error-->"+error, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess() {
                                // Code 2 with "key_r"="remove" tells the caller that the device is
                                // gone from the account.
                                Intent intent = new Intent();
                                intent.putExtra("key_r", "remove");
                                setResult(2, intent);
                                finish();
                            }
                        });
                       }
                });
            }
        });

//                Function:    Jump to upgrade
        findViewById(R.id.tvVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label only navigates when the last OTA reply reported status 1, the same
                // case in which the tip icon is drawn.
                if (updateState == 1) {
                    Intent intent = new Intent(DeviceMgtControlSettingsActivity.this, DeviceMgtControlUpgradeActivity.class);
                    intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
                    startActivity(intent);
                }
            }
        });

        mDevice = TuyaHomeSdk.newDeviceInstance(getIntent().getStringExtra("deviceId"));
        mDevice.registerDevListener(iDevListener);


        // readParam runs before the switch listeners are attached, so its setChecked calls trigger
        // no publish and no dialog.
        readParam();



//        CEC
        switch_cec_fun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                // Set during onDpUpdate, so a reported value moves the switch without being
                // published again.
                if (isRead) {
                    return;
                }

                // The version comes from the label text that getOtaInfo fills; trim drops the
                // trailing space added there.
                String mcu_version = ((TextView)findViewById(R.id.tvVersion)).getText().toString().trim();
                // Firmware below 1.0.12 gets an upgrade prompt instead of a command, e.g. "1.0.9"
                // fails the check and "1.0.12" passes.
                if (!isMoreThanOrEqualsVer(mcu_version,"1.0.12")) {
                    View dialog_view = LayoutInflater.from(context).inflate(R.layout.device_mgt_settings_version_tip, null);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setView(dialog_view);
                    Dialog version_dialog = builder.create();
                    version_dialog.show();
                    //                获取dpi参数
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams dialog_params = version_dialog.getWindow().getAttributes();
                    dialog_params.width = (int) (dm.widthPixels * 0.75);
                    version_dialog.getWindow().setAttributes(dialog_params);
                    version_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_view.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            version_dialog.dismiss();
                        }
                    });

                    // Confirm leads to the upgrade screen for the same deviceId; Cancel only
                    // closes the prompt.
                    dialog_view.findViewById(R.id.llConfirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            version_dialog.dismiss();
                            Intent intent = new Intent(DeviceMgtControlSettingsActivity.this, DeviceMgtControlUpgradeActivity.class);
                            intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
                            startActivity(intent);
                        }
                    });
                    // Flips the switch opposite to the state it just took, so the gated change is
                    // not left on screen.
                    switch_cec_fun.setChecked(!isOpen);
                } else {
                    // Version is high enough, so the new CEC state is published directly with no
                    // confirmation.
                    turnCecOnOff(isOpen);
                }
            }
        });


//        Surround sound
        switch_surround_fun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                if (isRead) {
                    return;
                }

                String mcu_version = ((TextView)findViewById(R.id.tvVersion)).getText().toString().trim();
                if (!isMoreThanOrEqualsVer(mcu_version,"1.0.12")) {
                    View dialog_view = LayoutInflater.from(context).inflate(R.layout.device_mgt_settings_version_tip, null);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setView(dialog_view);
                    Dialog version_dialog = builder.create();
                    version_dialog.show();
                    //                获取dpi参数
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams dialog_params = version_dialog.getWindow().getAttributes();
                    dialog_params.width = (int) (dm.widthPixels * 0.75);
                    version_dialog.getWindow().setAttributes(dialog_params);
                    version_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_view.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            version_dialog.dismiss();
                        }
                    });

                    dialog_view.findViewById(R.id.llConfirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            version_dialog.dismiss();
                            Intent intent = new Intent(DeviceMgtControlSettingsActivity.this, DeviceMgtControlUpgradeActivity.class);
                            intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
                            startActivity(intent);
                        }
                    });
                    // Same undo as for CEC; the return stops the confirmation flow below from
                    // running for a gated change.
                    switch_surround_fun.setChecked(!isOpen);

                    return;
                }


                // Turning surround on needs confirmation; turning it off is published at once.
                if (isOpen) {
//                    弹出确认窗口
                    View dialog_view = LayoutInflater.from(context).inflate(R.layout.device_mgt_surround_sound_open_dialog, null);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setView(dialog_view);
                    Dialog surround_dialog = builder.create();
                    surround_dialog.show();
//                获取dpi参数
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams dialog_params = surround_dialog.getWindow().getAttributes();
                    dialog_params.width = (int) (dm.widthPixels * 0.75);
                    surround_dialog.getWindow().setAttributes(dialog_params);
                    surround_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog_view.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            surround_dialog.dismiss();
                            // Cancel unchecks the switch, which calls this listener again with
                            // false and so publishes false for 113.
                            switch_surround_fun.setChecked(false);
                        }
                    });

                    dialog_view.findViewById(R.id.llConfirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            surround_dialog.dismiss();
                            // Only the confirm button publishes true; until then the switch shows
                            // on while the device is unchanged.
                            turnSurroundSoundOnOff(true);
                        }
                    });

                } else {
                    turnSurroundSoundOnOff(false);
                }

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener from mDevice, the instance it was registered on in onCreate.
        mDevice.unRegisterDevListener();
    }

    private void getOtaInfo() {
        iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> list) {
                // A null or empty reply leaves the name, MAC and version views as they were.
                if (list == null || list.size() <= 0) return;
                for (UpgradeInfoBean bean : list) {
                    if (bean == null) continue;
//                    填充设备名称，mac，版本号
                    et_device_rename.setText(deviceBean.getName());
                    ((TextView) findViewById(R.id.tvMac)).setText(deviceBean.getMac().toUpperCase());
                    TextView versionText = findViewById(R.id.tvVersion);

                    // Every non-null entry overwrites the label and updateState, so the last
                    // non-null entry in the list decides what is shown.
                    versionText.setText(bean.getCurrentVersion() + " ");
                    // Any tip icon from an earlier reply is cleared first, so it stays only while
                    // the status is still 1.
                    versionText.setCompoundDrawables(null, null, null, null);//先去掉升级图标
                    //                    版本号+升级位置
                    updateState = bean.getUpgradeStatus();
                    if (bean.getUpgradeStatus() == 1) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.tip);
                        // setCompoundDrawables needs explicit bounds; the drawable's own minimum
                        // size is used.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        versionText.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            }

            @Override
            public void onFailure(String code, String error) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for OTA info again on each resume, so the version and upgrade flag are refreshed
        // after returning from the upgrade screen.
        getOtaInfo();
    }

    @Override
    public void onBackPressed() {
        // Same result as the toolbar arrow: code 1 with "key_r"="back".
        Intent intent = new Intent();
        intent.putExtra("key_r", "back");
        setResult(1, intent);
        finish();
    }

    public void readParam() {
        // Walks every schema entry of the device, and only ids "112" and "113" are used.
        for (SchemaBean bean : TuyaHomeSdk.getDataInstance().getSchema(deviceId).values()) {
            if (bean.getId().equals("112")) {
                schemaBean_112 = null;
                // Reads the cached value for this data point from the device bean and casts it to
                // boolean for the switch.
                boolean isopen = (boolean) deviceBean.getDps().get(bean.getId());

                switch_cec_fun.setChecked(isopen);
                Log.d("ddddddddddd"," read 112 isopen = "+isopen);
                // The schema is stored after the switch is set; the turn methods later read its
                // mode and id.
                schemaBean_112 = bean;

            } else if (bean.getId().equals("113")) {

                schemaBean_113 = null;
                boolean isopen = (boolean) deviceBean.getDps().get(bean.getId());

                switch_surround_fun.setChecked(isopen);
                Log.d("ddddddddddd"," read 113 isopen = "+isopen);
                schemaBean_113 = bean;

            }
        }
    }

    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onDpUpdate(String s, String dps) {
            // Turns a flat JSON object into "key:value" pairs by dropping the outer braces and all
            // quotes, e.g. {"112":true,"113":false} becomes items "112:true" and "113:false".
            String dpJsonStr = dps.substring(1, dps.length() - 1);
            dpJsonStr = dpJsonStr.replaceAll("\"", "");
            List<String> items = Arrays.asList(dpJsonStr.split(","));
            Log.d("ddddddddddd", "cec surround onDpUpdate items = " + items);
            for (int i = 0; i < items.size(); i++) {
                // Each item splits at ':' into id and value; only the exact text "true" sets a
                // switch on.
                List<String> dp = Arrays.asList(items.get(i).split(":"));

                // isRead makes the switch listeners skip these changes, so a report is shown
                // without being published back or asking for confirmation.
                isRead = true;
                if (dp.get(0).equals("112")) {
                    boolean isOpen = dp.get(1).equals("true");
                    switch_cec_fun.setChecked(isOpen);
                } else if (dp.get(0).equals("113")) {
                    boolean isOpen = dp.get(1).equals("true");
                    switch_surround_fun.setChecked(isOpen);
                }
                isRead = false;
            }

        }

        @Override
        public void onRemoved(String s) {

        }

        @Override
        public void onStatusChanged(String s, boolean b) {

        }

        @Override
        public void onNetworkStatusChanged(String s, boolean b) {

        }

        @Override
        public void onDevInfoUpdate(String s) {
        }
    };



    private void turnCecOnOff(Boolean isOpen) {
        // Publishes only when the schema mode contains "w", meaning the point accepts writes;
        // otherwise the toggle sends nothing.
        if (schemaBean_112.mode.contains("w")) {
            HashMap cmd = new HashMap();
            cmd.put(schemaBean_112.getId(), isOpen);
            // fastjson turns the one-entry map into the payload, e.g. {"112":true}.
            String payload = com.alibaba.fastjson.JSONObject.toJSONString(cmd);
                mDevice.publishDps(payload, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        //错误回调
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        //成功回调
                    }
                });
        }
    }



    private void turnSurroundSoundOnOff(Boolean isOpen) {
        // Same write-mode check and one-entry payload as for CEC, e.g. {"113":false}; errors here
        // show no message.
        if (schemaBean_113.mode.contains("w")) {
            HashMap cmd = new HashMap();
            cmd.put(schemaBean_113.getId(), isOpen);
            String payload = com.alibaba.fastjson.JSONObject.toJSONString(cmd);
            mDevice.publishDps(payload, new IResultCallback() {
                @Override
                public void onError(String s, String s1) {
                    //错误回调
                }

                @Override
                public void onSuccess() {
                    //成功回调
                }
            });
        }
    }


    private String readMcuVer() {
        // Reads the first line of a text file in the app's private files directory.
        File mcuverFile = new File(getFilesDir(),"device_mgt_main_version.txt");
        String ver = "1.0.0";
        // try-with-resources closes the reader; a missing or unreadable file leaves ver at
        // "1.0.0".
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(mcuverFile)))) {
            ver = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty file gives null from readLine and a blank first line gives "", and both fall
        // back to "1.0.0".
        if (ver == null || ver.isEmpty()) {
            ver = "1.0.0";
        }
        return ver;
    }

    /**
     * Compares dot-separated numeric parts over the shorter length. "1.0.12" vs "1.0.9" gives true
     * because 12 > 9 at the last shared part. A string with no dot gives false unless it equals
     * verToCompare exactly. When one version is a prefix of the other, the longer one is the greater,
     * so "1.0" vs "1.0.12" is false. A non-numeric part throws NumberFormatException.
     */
    private boolean isMoreThanOrEqualsVer(String currentVer , String verToCompare) {
        boolean result = false;

        // An exact string match is accepted before any parsing, so equal strings pass even if a
        // part is not numeric.
        if (currentVer.equals(verToCompare)) {
            result = true;
        } else {
            if (!currentVer.contains("."))      return false;
            if (!verToCompare.contains("."))    return false;

            // The regex "[.]" splits on a literal dot, since a bare "." would match any character.
            String[] currentVerArray = currentVer.split("[.]");
            String[] verToCompareArray = verToCompare.split("[.]");
            int minLength = Math.min(currentVerArray.length, verToCompareArray.length);

            for (int i=0; i<minLength; i++) {
                // Equality at the last shared index means every earlier part was also equal, so
                // this counts as "greater or equal" unless verToCompare has more parts.
                if (i == (minLength-1) && Integer.parseInt(currentVerArray[i]) == Integer.parseInt(verToCompareArray[i])) {
                    return currentVerArray.length >= verToCompareArray.length;
                }
                // Before the last shared index, the first differing part decides, e.g. "2.0.0" vs
                // "1.0.12" returns true at index 0.
                if (Integer.parseInt(currentVerArray[i]) > Integer.parseInt(verToCompareArray[i])) {
                    return true;
                }
                if (Integer.parseInt(currentVerArray[i]) < Integer.parseInt(verToCompareArray[i])) {
                    return false;
                }
            }
        }
        return result;
    }





}
