/*
 * Drives a control screen for one device: it reads the device's cached state on creation, offers a
 * power toggle and four mode tabs, and writes power and mode changes back to the device as data
 * points. Data point "20" holds power and "21" holds the mode as an enum whose range index matches
 * the MODEL_ constants. Each tab hosts a fragment that is created on first selection and later
 * only hidden or shown, and a read flag marks the visible one. A device listener mirrors incoming
 * power changes onto the toggle and mask, and coming online starts a firmware check guarded by
 * isHasTipUpgraded. That check records the current MCU version in a private file and can show an
 * upgrade dialog or open the upgrade screen directly.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public class DeviceMgtControlMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Indexes into the enum range of data point 21, used by changeModel; the device's range order
     * decides which mode each index selects, e.g. MODEL_COLOR = 2 picks the third range entry.
     */
    final int MODEL_VIDEO = 0, MODEL_MUSIC = 1, MODEL_COLOR = 2, MODEL_SCENE = 3;

    private String language, deviceId;
    /**
     * isHasTipUpgraded is set once a firmware check has been started by the listener or a prompt
     * has been shown, so later online events do not repeat the check.
     */
    private boolean isOnline = false, isHasTipUpgraded = false;

    private FragmentManager mFragmentManager;
    LinearLayout ll_video, ll_music, ll_on_off, ll_color, ll_scene;
    /**
     * Shown while the device is off and hidden while it is on; its own clicks reach onClick and
     * are consumed there without action.
     */
    private LinearLayout ll_main_mask;
    private ITuyaOta iTuyaOta;

    ITuyaDevice mDevice;
    /**
     * Power and mode schemas, filled in by the scan in onCreate; changeModel publishes nothing
     * while schemaBean_21 is still null.
     */
    SchemaBean schemaBean_20, schemaBean_21;
    Dialog dialog;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_control_main_activity);

        language = getResources().getConfiguration().locale.getLanguage();

        ll_main_mask = findViewById(R.id.ll_main_mask);
        ll_main_mask.setVisibility(View.GONE);

        ll_video = findViewById(R.id.ll_video);
        ll_music = findViewById(R.id.ll_music);
        ll_on_off = findViewById(R.id.ll_top_on_off);
        ll_color = findViewById(R.id.ll_color);
        ll_scene = findViewById(R.id.ll_scene);

        ll_main_mask.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_music.setOnClickListener(this);
        ll_on_off.setOnClickListener(this);
        ll_color.setOnClickListener(this);
        ll_scene.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();

        context = this;
        //Get device id from intent params.
        deviceId = getIntent().getStringExtra("deviceId");
        // The listener is registered here and removed in onDestroy, so it only delivers updates
        // while this screen exists.
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        mDevice.registerDevListener(iDevListener);
        iTuyaOta = TuyaHomeSdk.newOTAInstance(deviceId);
        DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        // The firmware check runs now only if the cached bean says online; otherwise
        // onStatusChanged starts it when the device comes online.
        if (bean.getIsOnline()){
            getOtaInfo();
        }

        // The loop stops at data point 21, so data point 20 is only recorded when the schema map
        // yields it earlier.
        for (SchemaBean item: TuyaHomeSdk.getDataInstance().getSchema(deviceId).values()) {
            if (item.getId().equals("20")) {
                // The cast requires the cached power value to be a Boolean.
                boolean on = (boolean) bean.getDps().get(item.getId());
                ll_on_off.setSelected(on);
                ll_main_mask.setVisibility(on ? View.GONE : View.VISIBLE);
                schemaBean_20 = item;
            }
            if (item.getId().equals("21")) {
                Object obj = bean.getDps().get(item.getId());
                // performClick runs onClick, which creates the matching fragment and calls
                // changeModel, so the current mode is also published back to the device during
                // startup.
                if (obj.toString().equals("Video")) {
                    ll_video.performClick();
                } else if (obj.toString().equals("Music")) {
                    ll_music.performClick();
                } else if (obj.toString().equals("Color")) {
                    ll_color.performClick();
                } else if (obj.toString().equals("Scene")) {
                    ll_scene.performClick();
                }
                schemaBean_21 = item;
                break;
            }
        }


    }

    FragmentModelVideo fragmentModelVideo;
    FragmentModelMusic fragmentModelMusic;
    FragmentModelColor fragmentModelColor;
    FragmentModelScene fragmentModelScene;

    @Override
    public void onClick(View view) {
        // Taps on the mask are swallowed so they fall through to nothing.
        if (view.getId() == R.id.ll_main_mask) {
            return;
        }
        if (view.getId() == R.id.ll_top_on_off) {
            // The toggle and mask change before the device answers; turnOnOff puts them back if
            // publishing fails.
            boolean isSelect = !ll_on_off.isSelected();
            ll_on_off.setSelected(isSelect);
            ll_main_mask.setVisibility(isSelect ? View.GONE : View.VISIBLE);
            turnOnOff(isSelect);
            return;
        }

        //开启事务
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        //隐藏所有fragment
        hideAllFragment(transaction);

        if (view.getId() == R.id.ll_video) {
            setAllFalse();
            ll_video.setSelected(true);
            // The fragment is built once and then only shown again, so its state survives tab
            // switches within this screen.
            if (fragmentModelVideo == null) {
                fragmentModelVideo = new FragmentModelVideo("video");
                //添加Fragment对象
                transaction.add(R.id.fragment_frame, fragmentModelVideo);
            } else {
                //显示当前选择的fragment
                transaction.show(fragmentModelVideo);
            }
            // Runs after the tab is marked selected, because changeModel reads the selection state
            // to decide which fragment gets the read flag.
            changeModel(MODEL_VIDEO);
        } else if (view.getId() == R.id.ll_music) {
            setAllFalse();
            ll_music.setSelected(true);
            if (fragmentModelMusic == null) {
                fragmentModelMusic = new FragmentModelMusic("music");
                //添加Fragment对象
                transaction.add(R.id.fragment_frame, fragmentModelMusic);
            } else {
                //显示当前选择的fragment
                transaction.show(fragmentModelMusic);
            }
            changeModel(MODEL_MUSIC);
        } else if (view.getId() == R.id.ll_color) {
            setAllFalse();
            ll_color.setSelected(true);
            if (fragmentModelColor == null) {
                fragmentModelColor = new FragmentModelColor("color");
                //添加Fragment对象
                transaction.add(R.id.fragment_frame, fragmentModelColor);
            } else {
                //显示当前选择的fragment
                transaction.show(fragmentModelColor);
                // Only the color fragment is told it is being shown again, matching its child
                // fragments being removed in hideAllFragment.
                fragmentModelColor.reShowFragment();
            }
            changeModel(MODEL_COLOR);
        } else if (view.getId() == R.id.ll_scene) {
            setAllFalse();
            ll_scene.setSelected(true);
            if (fragmentModelScene == null) {
                fragmentModelScene = new FragmentModelScene("scene");
                //添加Fragment对象
                transaction.add(R.id.fragment_frame, fragmentModelScene);
            } else {
                //显示当前选择的fragment
                transaction.show(fragmentModelScene);
            }
            changeModel(MODEL_SCENE);
        }
        //提交事务
        transaction.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read flags are cleared before the listener goes away.
        setAllModelReadFalse();
        mDevice.unRegisterDevListener();
    }

    /**
     * Hides every tab fragment created so far; the color fragment also drops its child fragments
     * before it is hidden.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (fragmentModelVideo != null) {
            transaction.hide(fragmentModelVideo);
        }
        if (fragmentModelMusic != null) {
            transaction.hide(fragmentModelMusic);
        }
        if (fragmentModelColor != null) {
            fragmentModelColor.removeAllFragment();
            transaction.hide(fragmentModelColor);
        }
        if (fragmentModelScene != null) {
            transaction.hide(fragmentModelScene);
        }


    }

    private void setAllFalse() {
        ll_video.setSelected(false);
        ll_music.setSelected(false);
        ll_color.setSelected(false);
        ll_scene.setSelected(false);
    }

    /**
     * Clears isCurRead on every existing fragment; the color fragment gets setReadDpFlag called
     * afterwards so it can act on the change.
     */
    private void setAllModelReadFalse() {
        if (fragmentModelVideo != null) {
            fragmentModelVideo.isCurRead = false;
        }
        if (fragmentModelMusic != null) {
            fragmentModelMusic.isCurRead = false;
        }
        if (fragmentModelColor != null) {
            fragmentModelColor.isCurRead = false;
            fragmentModelColor.setReadDpFlag();
        }
        if (fragmentModelScene != null) {
            fragmentModelScene.isCurRead = false;
        }

    }

    /**
     * Marks the selected tab's fragment as the current reader, then sends the mode by index: for
     * MODEL_MUSIC = 1 with a range of Video, Music, Color, Scene it publishes {"21":"Music"}.
     */
    private void changeModel(int model_value) {
        setAllModelReadFalse();
        if (ll_video.isSelected()) {
            fragmentModelVideo.isCurRead = true;
        } else if (ll_music.isSelected()) {
            fragmentModelMusic.isCurRead = true;
        } else if (ll_color.isSelected()) {
            fragmentModelColor.isCurRead = true;
            fragmentModelColor.setReadDpFlag();
        } else if (ll_scene.isSelected()) {
            fragmentModelScene.isCurRead = true;
        }
        if (schemaBean_21 != null) {
            EnumSchemaBean schema = SchemaMapper.toEnumSchema(schemaBean_21.property);
            List<String> listRange = CollectionsKt.toList(schema.range);
            Map dps = new HashMap();
            // model_value must be below the range size, otherwise List.get throws.
            dps.put(schemaBean_21.id, listRange.get(model_value));
            // The UI has already switched tabs; a failure is shown as a toast.
            mDevice.publishDps(JSONObject.toJSONString(dps), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    /**
     * Removes every tab fragment in one transaction and nulls the fields, so the next tab click
     * builds a new instance.
     */
    public void removeAllFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragmentModelVideo != null) {
            transaction.remove(fragmentModelVideo);
            fragmentModelVideo = null;
        }
        if (fragmentModelMusic != null) {
            transaction.remove(fragmentModelMusic);
            fragmentModelMusic = null;
        }
        if (fragmentModelColor != null) {
            transaction.remove(fragmentModelColor);
            fragmentModelColor = null;
        }
        if (fragmentModelScene != null) {
            transaction.remove(fragmentModelScene);
            fragmentModelScene = null;
        }
        transaction.commit();
    }

    private void turnOnOff(Boolean on) {
        // Only publishes when the power schema's mode includes write access; otherwise the toggle
        // has changed locally and nothing is sent or reverted.
        if (schemaBean_20.mode.contains("w")) {
            Map dps = new HashMap();
            dps.put(schemaBean_20.getId(), on);
            mDevice.publishDps(JSONObject.toJSONString(dps), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // The switch and mask go back to the state the device kept. The message
                    // language follows the locale read once in onCreate.
                    ll_on_off.setSelected(!on);
                    // A failed attempt to turn on shows the mask again, and a failed attempt to
                    // turn off hides it.
                    ll_main_mask.setVisibility(on ? View.VISIBLE : View.GONE);
                    if (language.equals("zh")) {
                        Toast.makeText(context, "打开失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Switch failure", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dpStr) {
            // 获取接收到的字符串并处理
            String sub = dpStr.substring(1, dpStr.length()-1);
            String input = sub.replaceAll("\"", "");

            String[] parts = input.split(",");
            List<String> list= Arrays.asList(parts);
            for (int i = 0; i < list.size(); i++) {
                String dpId = Arrays.asList(list.get(i).split(":")).get(0);
                if (dpId.equals("20")) {
                    // Any value other than the literal true counts as off.
                    boolean dpValue = Arrays.asList(list.get(i).split(":")).get(1).equals("true");
                    ll_on_off.setSelected(dpValue);
                    ll_main_mask.setVisibility(dpValue ? View.GONE : View.VISIBLE);
                    // Stops at the first power entry, so later entries in the same update are not
                    // looked at.
                    return;
                }
            }

        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
            // Only status changes for this screen's device are handled.
            if (deviceId.equals(devId)) {
                isOnline = online;
                //Check for firmware updates once, when the device comes online
                if (isOnline) {
                    if (!isHasTipUpgraded) {
                        isHasTipUpgraded = true;
                        getOtaInfo();
                    }
                }
            }
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {

        }

        @Override
        public void onDevInfoUpdate(String devId) {

        }

        @Override
        public void onRemoved(String devId) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 with key_r equal to remove closes this screen as well.
        switch (resultCode) {
            case 2:
                String str = data.getStringExtra("key_r");
                if (str.equals("remove")) {
                    finish();
                }
                break;
        }
    }

    private void getOtaInfo() {
        iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {
                // An empty or null list means no firmware entries, and nothing is shown.
                if (upgradeInfoBeans != null && upgradeInfoBeans.size() > 0) {
                    boolean isUpdateScreen = true;
                    for (UpgradeInfoBean upgradeInfoBean : upgradeInfoBeans) {
                        if (upgradeInfoBean != null) {
                            //Remember your device's current mcu version
                            if (upgradeInfoBean.getType() == 9) {
                                String curMcuVer = upgradeInfoBean.getCurrentVersion();
                                // readMcuVer falls back to 1.0.0 when the file is missing, so the
                                // first check usually writes the file.
                                if (!readMcuVer().equals(curMcuVer)) {
                                    saveMcuVer(context, curMcuVer);
                                }
                            }

                            // && binds tighter than ||, so status 1 is only handled while
                            // isUpdateScreen is true, while status 2 always passes.
                            if (isUpdateScreen && upgradeInfoBean.getUpgradeStatus() == 1 || upgradeInfoBean.getUpgradeStatus() == 2) {
                                View dialogView = LayoutInflater.from(context).inflate(R.layout.device_mgt_upgrade_dialog, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                TextView tvDesc = dialogView.findViewById(R.id.tvDesc);

                                // Status 1 fills the dialog with the entry's description; status 2
                                // opens the upgrade screen at once and returns, leaving the
                                // remaining entries unprocessed.
                                if (upgradeInfoBean.getUpgradeStatus() == 1) {
                                    tvDesc.setText(upgradeInfoBean.getDesc());
                                } else if (upgradeInfoBean.getUpgradeStatus() == 2) {
                                    Intent mIntent = new Intent(DeviceMgtControlMainActivity.this, DeviceMgtControlUpgradeActivity.class);
                                    mIntent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
                                    DeviceMgtControlMainActivity.this.startActivity(mIntent);
                                    isHasTipUpgraded = true;
                                    return;
                                }
                                builder.setView(dialogView);
                                dialog = builder.create();
                                dialog.show();
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                // The dialog is set to three quarters of the screen width, e.g.
                                // 1080 px gives 810 px; the attributes are changed after show.
                                params.width = (int) (dm.widthPixels * 0.75);
                                dialog.getWindow().setAttributes(params);
                                // A transparent window background lets the inflated layout's own
                                // background be the visible one.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Clearing isUpdateScreen keeps later status 1 entries from
                                // opening a second dialog.
                                isUpdateScreen = false;
                                isHasTipUpgraded = true;
                                dialogView.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialogView.findViewById(R.id.llUpgrade).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent mIntent = new Intent(DeviceMgtControlMainActivity.this, DeviceMgtControlUpgradeActivity.class);
                                        mIntent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
                                        DeviceMgtControlMainActivity.this.startActivity(mIntent);
                                    }
                                });

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    /**
     * Returns the first line of the version file, or 1.0.0 when the file is missing, unreadable or
     * empty.
     */
    private String readMcuVer() {
        String version = "1.0.0";
        File file = new File(getFilesDir(), "device_mgt_main_version.txt");
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            version = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            version = "1.0.0";
        } catch (IOException e) {
            e.printStackTrace();
            version = "1.0.0";
        }
        if (version == null || version.isEmpty()) {
            version = "1.0.0";
        }
        return version;
    }

    /**
     * Overwrites the version file with the string's bytes in the platform default charset; any
     * failure is only printed.
     */
    static void saveMcuVer(Context context, String mcuVer) {
        File file = new File(context.getFilesDir(), "device_mgt_main_version.txt");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(mcuVer.getBytes());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
