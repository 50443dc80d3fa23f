/*
 * Builds a control page for one video device, whose id comes from the host activity's "deviceId"
 * intent extra, covering brightness, four saturation presets and the plug state of the HDMI input
 * and output. readParam loads the cached schema and data-point values into the views and moves the
 * shared device listener onto a new device instance. The listener's onDpUpdate then applies pushed
 * brightness and plug changes in the same way. Slider moves are queued in a synchronized list that
 * a one-second Timer drains, sending only the newest value, while saturation taps publish at once.
 * A delayed check of a firmware version read from a local file decides which panels show, and
 * onDestroy undoes the listener, timer and delayed task that init starts.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.guid.GuidStep1;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so the guide toggle, the guide entry icon and the HDMI refresh
 * text all share one onClick that dispatches on the view id.
 */
public class FragmentModelVideo extends Fragment implements View.OnClickListener{
    private LinearLayout ll_brightness_saturation;
    private LinearLayout ll_guid_overview;
    private LinearLayout ll_saturation_2;
    private LinearLayout ll_saturation_4;
    private LinearLayout ll_saturation_6;
    private LinearLayout ll_saturation_8;
    TextView tv_hdmi_connect;
    private LinearLayout ll_hdmi_connection;
    LinearLayout ll_oval_input_1;
    LinearLayout ll_oval_input_2;
    LinearLayout ll_oval_input_3;
    LinearLayout ll_oval_input_4;
    ImageView iv_input_inter_off;
    LinearLayout ll_input_inter;
    LinearLayout ll_oval_output_1;
    LinearLayout ll_oval_output_2;
    LinearLayout ll_oval_output_3;
    LinearLayout ll_oval_output_4;
    ImageView iv_output_inter_off;
    LinearLayout ll_output_inter;
    LinearLayout ll_brightness_percent;
    LinearLayout ll_brightness_seekbar;

    /**
     * Taken from the inflated view in onCreateView and used later as the context for the guide and
     * settings intents.
     */
    private Context mContext;
    private String fragmentText;

    /**
     * Tracks whether the connection guide picture is open; it starts closed, and each tap on
     * ll_connect_example flips it.
     */
    private boolean is_guid_show = false;

    TextView tv_brightness;
    private LinearLayout ll_connect_example;
    TextView tv_connect_example;
    TextView tv_hdmi_connect_tip;
    private SeekBar sb_brightness;
    private SchemaBean schemaBean_22;//Brightness
    /**
     * onDpUpdate drops every pushed update while this is false, so nothing from the listener
     * reaches the views until it is true.
     */
    boolean isCurRead = false;
    /**
     * Holds the value range of data point 22, and its max is the denominator for every brightness
     * percent. It and schemaBean_22 stay null until readParam finds DP 22, and the slider listener
     * does nothing while either is null.
     */
    private ValueSchemaBean valueSchemaBean_22;
    private SchemaBean schemaBean_109;//Saturation

    private ITuyaDevice mDevice;
    ImageView iv_guid_enter;
    ImageView iv_connect_example;

    /**
     * Raw saturation values written for the four segments. readParam selects a segment only when
     * the device value equals one of these exactly.
     */
    private final int Saturation_Value_1 = 25;
    private final int Saturation_Value_2 = 80;
    private final int Saturation_Value_3 = 150;
    private final int Saturation_Value_4 = 230;

    /**
     * Queue of raw slider values, filled on the UI thread and drained by the Timer thread. It also
     * serves as the lock around the temporary swap of schemaBean_22 in onDpUpdate.
     */
    private List<Integer> slide_brightness_value_list = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept in a field so readParam can register the same listener on each new device instance it
     * makes.
     */
    IDevListener iDevListener;
    private Timer timer;
    /**
     * Created while the fragment is built, so its delayed task runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public FragmentModelVideo() {
    }

    public FragmentModelVideo(String fragmentText) {
        this.fragmentText = fragmentText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_video, container, false);

        mContext = view.getContext();
        init(view);

        // Without this, onCreateOptionsMenu is never called and the settings item never appears.
        setHasOptionsMenu(true);
        return view;
    }

    private void init(View view) {

        // The cast requires an AppCompatActivity host. The navigation icon then finishes the whole
        // host activity rather than popping this fragment.
        Toolbar toolbar = view.findViewById(R.id.topAppBar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Only the language code is used, to choose between the Chinese and English guide pictures
        // further down.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        ll_brightness_saturation = view.findViewById(R.id.ll_brightness_saturation);
        // Hidden until the delayed version check decides whether this firmware supports brightness
        // and saturation.
        ll_brightness_saturation.setVisibility(View.GONE);
        ll_guid_overview = view.findViewById(R.id.ll_guid_overview);
        ll_saturation_2 = view.findViewById(R.id.ll_saturation_2);
        ll_saturation_4 = view.findViewById(R.id.ll_saturation_4);
        ll_saturation_6 = view.findViewById(R.id.ll_saturation_6);
        ll_saturation_8 = view.findViewById(R.id.ll_saturation_8);
        tv_hdmi_connect = view.findViewById(R.id.tv_hdmi_connect);
        tv_hdmi_connect.setOnClickListener(this::onClick);
        ll_hdmi_connection = view.findViewById(R.id.ll_hdmi_connection);
        // Also hidden at first; the delayed check is the step that shows it.
        ll_hdmi_connection.setVisibility(View.GONE);
        ll_oval_input_1 = view.findViewById(R.id.ll_oval_input_1);
        ll_oval_input_2 = view.findViewById(R.id.ll_oval_input_2);
        ll_oval_input_3 = view.findViewById(R.id.ll_oval_input_3);
        ll_oval_input_4 = view.findViewById(R.id.ll_oval_input_4);
        iv_input_inter_off = view.findViewById(R.id.iv_input_inter_off);
        ll_input_inter = view.findViewById(R.id.ll_input_inter);
        ll_oval_output_1 = view.findViewById(R.id.ll_oval_output_1);
        ll_oval_output_2 = view.findViewById(R.id.ll_oval_output_2);
        ll_oval_output_3 = view.findViewById(R.id.ll_oval_output_3);
        ll_oval_output_4 = view.findViewById(R.id.ll_oval_output_4);
        iv_output_inter_off = view.findViewById(R.id.iv_output_inter_off);
        ll_output_inter = view.findViewById(R.id.ll_output_inter);
        ll_brightness_percent = view.findViewById(R.id.ll_brightness_percent);
        ll_brightness_seekbar = view.findViewById(R.id.ll_brightness_seekbar);


        // Each segment clears all four, selects itself and publishes its raw value, so at most one
        // segment looks selected after a tap.
        ll_saturation_2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setAllSaturationSelectFalse();
                ll_saturation_2.setSelected(true);
                setSaturation(Saturation_Value_1);
            }
        });
        ll_saturation_4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setAllSaturationSelectFalse();
                ll_saturation_4.setSelected(true);
                setSaturation(Saturation_Value_2);
            }
        });
        ll_saturation_6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setAllSaturationSelectFalse();
                ll_saturation_6.setSelected(true);
                setSaturation(Saturation_Value_3);
            }
        });
        ll_saturation_8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setAllSaturationSelectFalse();
                ll_saturation_8.setSelected(true);
                setSaturation(Saturation_Value_4);
            }
        });
        tv_brightness = view.findViewById(R.id.tv_brightness);
        ll_connect_example = view.findViewById(R.id.ll_connect_example);
        tv_connect_example = view.findViewById(R.id.tv_connect_example);
        tv_hdmi_connect_tip = view.findViewById(R.id.tv_hdmi_connect_tip);
        sb_brightness = view.findViewById(R.id.sb_brightness);
        iv_guid_enter = view.findViewById(R.id.iv_guid_enter);
        iv_connect_example = view.findViewById(R.id.iv_connect_example);
        // An exact match on "zh"; every other language gets the English picture.
        if(language.equals("zh")){
            iv_connect_example.setImageDrawable(getResources().getDrawable(R.mipmap.guid_overview_cn));
        } else {
            iv_connect_example.setImageDrawable(getResources().getDrawable(R.mipmap.guid_overview_en));
        }

        ll_guid_overview.setOnClickListener(this::onClick);
        ll_connect_example.setOnClickListener(this::onClick);
        iv_guid_enter.setOnClickListener(this::onClick);

        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires both for user drags and for setProgress calls. readParam and onDpUpdate null
            // schemaBean_22 around their setProgress calls, so values that came from the device
            // return here early and are never queued to be sent back. The percent divides by the
            // max, raised to at least 10, and is clamped to 0..100; for example, a max of 200 and
            // a bar value of 50 give 25%.
            public void onProgressChanged(SeekBar seekBar, int curBarValue, boolean fromUser) {
                if(schemaBean_22 == null || valueSchemaBean_22 == null)
                    return;
                int percent = (int) (100.0 / Math.max(valueSchemaBean_22.max, 10) * curBarValue);
                if(percent < 0) {
                    percent = 0;
                }
                if(percent > 100) {
                    percent = 100;
                }
                Log.d("ddddddddddd", "video send curBarValue = " + curBarValue);
                // The raw bar value is queued, not the percent; the Timer sends the newest queued
                // value as the DP 22 value.
                slide_brightness_value_list.add(curBarValue);
                tv_brightness.setText(percent + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        iDevListener = new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String curKeyValues) {
                if(!isCurRead) {
                    return;
                }
                // Strips the outer braces and all quotes and then splits on commas and colons, so
                // each item becomes a data-point id and its value text.
                String dpJsonStr = curKeyValues.substring(1, curKeyValues.length() - 1);// "22":12,"111":"NoPlugged"
                dpJsonStr = dpJsonStr.replaceAll("\"","");// 22:12,111:NoPlugged
                List<String> items = Arrays.asList(dpJsonStr.split(","));
                Log.d("ddddddddddd", "video onDpUpdate items = " + items);
                for (int i=0; i<items.size(); i++) {
                    List<String> item = Arrays.asList(items.get(i).split(":"));
                    // Data point 22 is brightness; its value is parsed as a decimal integer.
                    if(item.get(0).equals("22")) {
                        int curBarValue = Integer.parseInt(item.get(1), 10);
                        // This path scales by the schema max, as readParam does. For example, with
                        // max 254 a raw value of 127 shows 50%. The label keeps the raw value even
                        // below 10.
                        int percent = (int) (100.0 / Math.max(valueSchemaBean_22.max, 1) * curBarValue);
                        tv_brightness.setText(percent + "%");

                        // The slider never goes below 10 even when the device reports less, so a
                        // reported 4 leaves the label at the scaled value of 4 and the slider at
                        // 10.
                        curBarValue = Math.max(curBarValue, 10);
                        // Nulling schemaBean_22 makes onProgressChanged return early for this
                        // setProgress, so the pushed value is not queued and echoed back. Holding
                        // the list lock keeps the Timer from reading the null id in between.
                        synchronized (slide_brightness_value_list) {
                            SchemaBean schemaBean_22_bak = schemaBean_22;
                            schemaBean_22 = null;
                            sb_brightness.setProgress(curBarValue);
                            schemaBean_22 = schemaBean_22_bak;
                        }
                    } else if(item.get(0).equals("110")) {
                        if(item.get(1).equals("NoPlugged")) {
                            set_hdmi_input_inter_connected_state(false);
                        } else {
                            set_hdmi_input_inter_connected_state(true);
                            // The tip is hidden only when the other port's not-connected panel is
                            // already gone, that is, when both ports are connected.
                            if(ll_output_inter.getVisibility() == View.GONE) {
                                tv_hdmi_connect_tip.setVisibility(View.GONE);
                            }
                        }
                    } else if(item.get(0).equals("111")) {
                        if(item.get(1).equals("NoPlugged")) {
                            set_hdmi_output_inter_connected_state(false);
                        } else {
                            set_hdmi_output_inter_connected_state(true);
                            // Mirrors the input case: the tip goes only once the input panel is
                            // also hidden.
                            if(ll_input_inter.getVisibility() == View.GONE) {
                                tv_hdmi_connect_tip.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onRemoved(String devId) {
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String devId) {
            }
        };

        mDevice = TuyaHomeSdk.newDeviceInstance(getActivity().getIntent().getStringExtra("deviceId"));
        // readParam registers the listener on the instance it makes.

        readParam();

        // Runs once on the main thread 500 ms after init, then shows panels by firmware version.
        // From 1.0.7 it shows brightness and saturation, from 1.0.10 the percent label and slider,
        // and from 1.0.12 the upgrade tip is no longer replaced. onDestroy drops it if the page goes
        // first.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Read on the main thread when the task runs, so a version saved in the file
                // before then is used.
                String curVer = readMcuVer();
                boolean isNewBrightnessVersion = isMoreThanOrEqualsVer(curVer, "1.0.7");
                boolean isNewRequirementVersion = isMoreThanOrEqualsVer(curVer, "1.0.10");
                boolean isEnterpriseVersion = isMoreThanOrEqualsVer(curVer, "1.0.12");
                //brightness and saturation controls
                if(isNewBrightnessVersion) {
                    ll_brightness_saturation.setVisibility(View.VISIBLE);
                } else {
                    ll_brightness_saturation.setVisibility(View.GONE);
                }

                //brightness percent and slider
                if(isNewRequirementVersion) {
                    ll_brightness_percent.setVisibility(View.VISIBLE);
                    ll_brightness_seekbar.setVisibility(View.VISIBLE);
                } else {
                    ll_brightness_percent.setVisibility(View.GONE);
                    ll_brightness_seekbar.setVisibility(View.GONE);
                }

                //hdmi connection panel
                ll_connect_example.setVisibility(View.GONE);
                ll_hdmi_connection.setVisibility(View.VISIBLE);
                // Below 1.0.12 the tip text is replaced with the upgrade message; at or above it
                // the layout's own text stays.
                if(!isEnterpriseVersion) {
                    tv_hdmi_connect_tip.setText(getResources().getString(R.string.device_mgt_model_video_hdmi_connection_upgrade_tip));
                }
            }
        }, 500);

        // Runs at once and then every 1000 ms on the Timer's own thread, not the UI thread. It
        // publishes only the last queued brightness value and drops the earlier ones. Nothing is
        // sent while the list is empty. onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask(){
            public void run(){
                synchronized (slide_brightness_value_list) {
                    if(slide_brightness_value_list.size() > 0) {
                        // Only the newest value matters; for example, drags that queue 40, 55 and
                        // 70 within one second send just 70.
                        int value = slide_brightness_value_list.get(slide_brightness_value_list.size() - 1);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The key is the schema's DP id and the value is the raw bar value,
                        // serialized to JSON with fastjson as publishDps expects.
                        map.put(schemaBean_22.id, value);
                        mDevice.publishDps(com.alibaba.fastjson.JSONObject.toJSONString(map), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                            }
                            @Override
                            public void onSuccess() {
                            }
                        });
                        // A synchronizedList locks on itself, so an add from onProgressChanged
                        // waits while this block runs and no value can slip in between reading the
                        // last item and clearing.
                        slide_brightness_value_list.clear();
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_connect_example) {
            if(is_guid_show) {
                is_guid_show = false;
                Drawable drawable = getResources().getDrawable(R.mipmap.guid_hide);
                // setCompoundDrawables draws nothing for a drawable without bounds, so each icon
                // is given its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_connect_example.setCompoundDrawables(null, null, drawable,null);
                ll_guid_overview.setVisibility(View.GONE);
            } else {
                is_guid_show = true;
                Drawable drawable = getResources().getDrawable(R.mipmap.guid_show);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_connect_example.setCompoundDrawables(null, null, drawable,null);
                ll_guid_overview.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_guid_enter) {
            // Opens the first guide step as a new activity on top of this page.
            startActivity(new Intent(mContext, GuidStep1.class));
        } else if (id == R.id.tv_hdmi_connect) {
            // Tapping the HDMI text acts as a refresh: it rebuilds the device instance and
            // re-reads every cached value.
            readParam();
        }
    }

    public void readParam() {
        // Can run from init and from the HDMI tap, and each call replaces mDevice, so init must
        // have made a first instance for the unregister call to act on.
        String id = getActivity().getIntent().getStringExtra("deviceId");
        // The listener moves to the new instance, so onDestroy removes it from the one it is on.
        mDevice.unRegisterDevListener();
        mDevice = TuyaHomeSdk.newDeviceInstance(id);
        mDevice.registerDevListener(iDevListener);
        // Both come from the SDK's local cache for this id, not from a fresh request to the
        // device.
        Map<String, SchemaBean> schemaMap = TuyaHomeSdk.getDataInstance().getSchema(id);
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(id);
        for (SchemaBean schemaBean : schemaMap.values()) {
            if (schemaBean.getId().equals("22")) {
                // Nulling both first keeps onProgressChanged inert during the setProgress below,
                // and schemaBean_22 is set back only after it.
                schemaBean_22 = null;
                valueSchemaBean_22 = null;
                // The cached value is an Object that is cast to int, so it must be a boxed integer
                // for this DP.
                int curBarValue = (int) deviceBean.getDps().get(schemaBean.getId());
                valueSchemaBean_22 = SchemaMapper.toValueSchema(schemaBean.property);
                // Uses the schema max, at least 1, as the denominator, so a max of 100 and a value
                // of 30 give 30%.
                int percent = (int) (100.0 / Math.max(valueSchemaBean_22.max, 1) * curBarValue);
                tv_brightness.setText(percent + "%");
                curBarValue = Math.max(curBarValue, 10);
                sb_brightness.setProgress(curBarValue);
                schemaBean_22 = schemaBean;
            } else if(schemaBean.getId().equals("109")) {
                schemaBean_109 = null;
                int curValue = (int) deviceBean.getDps().get(schemaBean.getId());
                setAllSaturationSelectFalse();
                // The case labels compile because the four fields are final with constant values.
                // Any other value leaves all four segments unselected.
                switch(curValue){
                    case Saturation_Value_1:
                        ll_saturation_2.setSelected(true);
                        break;
                    case Saturation_Value_2:
                        ll_saturation_4.setSelected(true);
                        break;
                    case Saturation_Value_3:
                        ll_saturation_6.setSelected(true);
                        break;
                    case Saturation_Value_4:
                        ll_saturation_8.setSelected(true);
                        break;
                }
                schemaBean_109 = schemaBean;
            } else if(schemaBean.getId().equals("110")) {
                Object curValue = deviceBean.getDps().get(schemaBean.getId());
                // Only "NoPlugged" and "Plugged" change the view; any other text leaves the input
                // display as it was.
                if(curValue.toString().equals("NoPlugged")) {
                    set_hdmi_input_inter_connected_state(false);
                } else if(curValue.toString().equals("Plugged")){
                    set_hdmi_input_inter_connected_state(true);
                    if(ll_output_inter.getVisibility() == View.GONE) {
                        tv_hdmi_connect_tip.setVisibility(View.GONE);
                    }
                }
            } else if(schemaBean.getId().equals("111")) {
                Object curValue = deviceBean.getDps().get(schemaBean.getId());
                // Same two strings for the output port; other values change nothing.
                if(curValue.toString().equals("NoPlugged")) {
                    set_hdmi_output_inter_connected_state(false);
                } else if(curValue.toString().equals("Plugged")){
                    set_hdmi_output_inter_connected_state(true);
                    if(ll_input_inter.getVisibility() == View.GONE) {
                        tv_hdmi_connect_tip.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener (on the instance readParam made last) and stops the timer and the
        // delayed version check when the fragment is destroyed.
        mDevice.unRegisterDevListener();
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the settings item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_device_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones it does not handle, after forwarding the
        // device id to the settings screen with request code 1.
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            Intent intent = new Intent(mContext, DeviceMgtControlSettingsActivity.class);
            intent.putExtra("deviceId", getActivity().getIntent().getStringExtra("deviceId"));
            startActivityForResult(intent, 1);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the selected state on all four segments so the next call can select exactly one.
     */
    private void setAllSaturationSelectFalse() {
        ll_saturation_2.setSelected(false);
        ll_saturation_4.setSelected(false);
        ll_saturation_6.setSelected(false);
        ll_saturation_8.setSelected(false);
    }

    /**
     * Publishes one saturation value straight away, without the queue the slider uses. It reads
     * schemaBean_109, which readParam sets only when the schema has DP 109.
     */
    private void setSaturation(int saturation) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(schemaBean_109.id, saturation);
        mDevice.publishDps(com.alibaba.fastjson.JSONObject.toJSONString(map), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
            }
            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Returns the first line of a text file in the app's files directory. A missing or unreadable
     * file, or an empty first line, yields "1.0.0", which is below all three thresholds in init,
     * so only the HDMI panel appears and the upgrade tip is set.
     */
    private String readMcuVer() {
        String ver = "1.0.0";
        File file = new File(getActivity().getFilesDir(), "device_mgt_main_version.txt");
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            ver = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(ver == null || ver.isEmpty()) {
            return "1.0.0";
        } else{
            return ver;
        }
    }

    /**
     * Compares dot-separated versions part by part as integers, so "1.0.12" is at least "1.0.7"
     * even though it sorts lower as text. For example, "1.1" against "1.0.7" compares two parts,
     * finds 1 above 0 at the last one and returns true.
     */
    private boolean isMoreThanOrEqualsVer(String ver, String MinVersion) {
        String[] valsCurrent = null;
        String[] valsMin = null;
        // Identical strings are equal at once, with no parsing.
        if(ver.equals(MinVersion)) {
            return true;
        }
        // If either string has no dot, the method returns false unless the two strings were equal.
        if(ver.contains(".") && MinVersion.contains(".")){
            valsCurrent = ver.split("[.]");
            valsMin = MinVersion.split("[.]");
            int minIndex = Math.min(valsCurrent.length, valsMin.length);

            // Only the shorter length is compared. Equality at the last shared index decides by the
            // parts left, so "1.0" against "1.0.7" is below the minimum.
            for(int i=0;i<minIndex;i++) {
                if(i == minIndex-1) {
                    if(Integer.parseInt(valsCurrent[i]) == Integer.parseInt(valsMin[i])) {
                        return valsCurrent.length >= valsMin.length;
                    }
                }
                if(Integer.parseInt(valsCurrent[i]) > Integer.parseInt(valsMin[i])) {
                    return true;
                } else if(Integer.parseInt(valsCurrent[i]) < Integer.parseInt(valsMin[i])) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Connected turns the four input dots green, shows the plugged icon and hides the input
     * warning panel; disconnected reverses all three. The panel's visibility is what the output
     * path checks before it hides the tip.
     */
    private void set_hdmi_input_inter_connected_state(boolean is_connected){
        if(is_connected) {
            ll_oval_input_1.setBackground(getResources().getDrawable(R.drawable.oval_green));
            ll_oval_input_2.setBackground(getResources().getDrawable(R.drawable.oval_green));
            ll_oval_input_3.setBackground(getResources().getDrawable(R.drawable.oval_green));
            ll_oval_input_4.setBackground(getResources().getDrawable(R.drawable.oval_green));
            iv_input_inter_off.setImageDrawable(getResources().getDrawable(R.mipmap.model_video_hdmi_inter_on));
            ll_input_inter.setVisibility(View.GONE);
        } else {
            ll_oval_input_1.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            ll_oval_input_2.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            ll_oval_input_3.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            ll_oval_input_4.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            iv_input_inter_off.setImageDrawable(getResources().getDrawable(R.mipmap.model_video_hdmi_inter_off));
            ll_input_inter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the input method for the output port; the input paths read ll_output_inter's
     * visibility from here to decide whether to hide the tip.
     */
    private void set_hdmi_output_inter_connected_state(boolean is_connected){
        if(is_connected) {
            ll_oval_output_1.setBackground(getResources().getDrawable(R.drawable.oval_green));
            ll_oval_output_2.setBackground(getResources().getDrawable(R.drawable.oval_green));
            ll_oval_output_3.setBackground(getResources().getDrawable(R.drawable.oval_green));
            ll_oval_output_4.setBackground(getResources().getDrawable(R.drawable.oval_green));
            iv_output_inter_off.setImageDrawable(getResources().getDrawable(R.mipmap.model_video_hdmi_inter_on));
            ll_output_inter.setVisibility(View.GONE);
        } else {
            ll_oval_output_1.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            ll_oval_output_2.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            ll_oval_output_3.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            ll_oval_output_4.setBackground(getResources().getDrawable(R.drawable.oval_838383));
            iv_output_inter_off.setImageDrawable(getResources().getDrawable(R.mipmap.model_video_hdmi_inter_off));
            ll_output_inter.setVisibility(View.VISIBLE);
        }
    }
}
