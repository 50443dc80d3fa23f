/*
 * Runs the music-mode page for one device, picked by the "deviceId" intent extra. It loads the
 * cached data points (dps) 22, 101, 102 and 107 into a brightness slider, a color preview swatch,
 * an HDMI/MIC choice and a sensitivity slider, and sends user changes back as JSON dp maps through
 * publishDps. Color picks and voice-source taps are sent right away, while slider moves are queued
 * in synchronized lists that a one-second Timer task drains, sending only the newest value. A
 * device listener mirrors incoming dp 101 and 22 updates while isCurRead is set, and a delayed run
 * reads a stored MCU version that, together with the MIC choice, decides whether the sensitivity
 * rows show. onDestroy stops the timer and the pending run and unregisters the listener.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.tuya.appsdk.sample.device.mgt.R;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the two voice-source rows and the eight preset color labels,
 * and onClick tells them apart by view id.
 */
public class FragmentModelMusic extends Fragment implements View.OnClickListener{

    private ColorPickerView colorPickerView;
    private Context mContext;
    /**
     * Preview of the current color: changeImageViewShape recolors its GradientDrawable background.
     */
    ImageView iv_current_color;

    TextView tv_red, tv_orange, tv_yellow, tv_green, tv_cyan, tv_blue, tv_purple, tv_white;
    LinearLayout ll_in_hdmi, ll_out_mic, ll_sensitivity_percent, ll_sensitivity;
    TextView tv_brightness, tv_sensitivity;
    SeekBar sb_brightness, sb_sensitivity;

    int hdmi_argb, mic_argb;

    String voiceSourceDpProperty = "HDMI,MIC";
    /**
     * Index 0 is "HDMI" and index 1 is "MIC", the same as MODEL_MUSIC_HDMI and MODEL_MUSIC_MIC, so
     * changeVoiceSource picks the dp value by mode number.
     */
    List voiceSourceDpPropertyList = Arrays.asList(voiceSourceDpProperty.split(","));

    /**
     * Each one stays null until readParam finds its id in the device schema, and the listeners
     * check it before they send anything. readParam sets 22 and 107 to null while it moves the
     * sliders, and onDpUpdate does the same for 22, so the slider callbacks return early during
     * those moves.
     */
    SchemaBean schemaBean_101, schemaBean_102, schemaBean_22, schemaBean_107;
    /**
     * Range descriptors parsed from the schema property strings; the brightness max scales the
     * percent label.
     */
    ValueSchemaBean valueSchemaBean_107, valueSchemaBean_22;

    //soundSensitivity 太敏感频繁重绘
    private List<Integer> slide_value_list = Collections.synchronizedList(new ArrayList<>());
    /**
     * Same queue as above, for the sensitivity slider; the timer task sends only its last entry,
     * as dp 107, and then empties it.
     */
    private List<Integer> slide_sensitivity_value_list = Collections.synchronizedList(new ArrayList<>());
    // 声音灵敏度
    private boolean b_sensitivity_visible = false;
    /**
     * Filled by the delayed run in init from readMcuVer, which gives "1.0.0" when no version is
     * stored.
     */
    private String curMcuVer;
    boolean isCurRead = false;

    /**
     * Indexes into voiceSourceDpPropertyList, passed to changeVoiceSource.
     */
    final int MODEL_MUSIC_HDMI = 0, MODEL_MUSIC_MIC = 1;

    /**
     * The timer runs the draining task on its own thread; handler posts the delayed version check
     * on the looper of the thread that created the fragment.
     */
    private Timer timer;
    private TimerTask task;
    private Handler handler = new Handler();
    private String fragmentText;

    public FragmentModelMusic(){
    }

    public FragmentModelMusic(String text){
        fragmentText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_model_music, container, false);
        // The context comes from the inflated view, and setHasOptionsMenu makes
        // onCreateOptionsMenu add the settings item.
        mContext = view.getContext();
        init(view);
        setHasOptionsMenu(true);
        return view;
    }

    ITuyaDevice mDevice;

    /**
     * Every listener is wired before readParam runs, so the setProgress calls in readParam reach
     * slider listeners that are already installed. Those listeners queue nothing then, because the
     * schema fields are null at that moment.
     */
    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.topAppBar);
        ((AppCompatActivity)(getActivity())).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        iv_current_color = view.findViewById(R.id.iv_current_color);
        colorPickerView = view.findViewById(R.id.color_picker_view);

        // 颜色环
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChange(String hsb, float[] hsbArray) {

                // 改变颜色
                if (schemaBean_101 != null) {
                    // The hsb string from the picker is sent unchanged as dp 101's value, and the
                    // float array only feeds the local swatch.
                    Map dpMap = new HashMap();//创建对应的dp点
                    dpMap.put(schemaBean_101.id, hsb);//101对应固定的id，hbs对应value
                    changeImageViewShape(Color.HSVToColor(hsbArray));
                    mDevice.publishDps(JSONObject.toJSONString(dpMap), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Log.d("ddddddddddd", "code" + code + "onError = " + error);
                        }
                        @Override
                        public void onSuccess() {
                            Log.d("ddddddddddd", "onSouccess = " + hsb);
                        }
                    });
                }

            }
        });

        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        // While a finger is on the ring, the scroll view is told not to take the touch, so a drag
        // changes the color instead of scrolling the page. ACTION_UP gives scrolling back.
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the picker still handles the
                // touch itself.
                return false;
            }
        });

        ll_in_hdmi = view.findViewById(R.id.ll_in_hdmi);
        ll_out_mic = view.findViewById(R.id.ll_out_mic);
        ll_sensitivity_percent = view.findViewById(R.id.ll_sensitivity_percent);
        ll_sensitivity = view.findViewById(R.id.ll_sensitivity);
        ll_in_hdmi.setOnClickListener(this);
        ll_out_mic.setOnClickListener(this);
        ll_sensitivity.setOnClickListener(this);

        tv_red = view.findViewById(R.id.tv_color_red);
        tv_orange = view.findViewById(R.id.tv_color_orange);
        tv_yellow = view.findViewById(R.id.tv_color_yellow);
        tv_green = view.findViewById(R.id.tv_color_green);
        tv_cyan = view.findViewById(R.id.tv_color_cyan);
        tv_blue = view.findViewById(R.id.tv_color_blue);
        tv_purple = view.findViewById(R.id.tv_color_purple);
        tv_white = view.findViewById(R.id.tv_color_white);
        tv_red.setOnClickListener(this);
        tv_orange.setOnClickListener(this);
        tv_yellow.setOnClickListener(this);
        tv_green.setOnClickListener(this);
        tv_cyan.setOnClickListener(this);
        tv_blue.setOnClickListener(this);
        tv_purple.setOnClickListener(this);
        tv_white.setOnClickListener(this);

        tv_brightness = view.findViewById(R.id.tv_brightness);
        tv_sensitivity = view.findViewById(R.id.tv_sensitivity);

        sb_brightness = view.findViewById(R.id.sb_brightness);
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (schemaBean_22 == null || valueSchemaBean_22 == null) {
                    return;
                }

                // Scales progress to a percent of the schema max, with a floor of 10 on the
                // divisor. For example, with max 1000, progress 250 gives 100/1000*250 = 25%.
                int per = (int) (100d / Math.max(valueSchemaBean_22.max, 10) * progress);

                // Clamps the label to 1..100, so progress 0 still reads 1%.
                per = per < 1 ? 1 : per;
                per = per > 100 ? 100 : per;
                // The raw progress is queued, not the percent; the timer task sends it later.
                slide_value_list.add(progress);
                tv_brightness.setText(per + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

        });

        sb_sensitivity = view.findViewById(R.id.sb_sensitivity);
        sb_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (schemaBean_107 == null || valueSchemaBean_107 == null) {
                    return;
                }

                // The divisor is fixed at 255 and does not come from valueSchemaBean_107. For
                // example, progress 51 gives 20% and 255 gives 100%.
                int per = (int) (100d / Math.max(255, 0) * progress);

                per = per < 1 ? 1 : per;
                per = per > 100 ? 100 : per;
                slide_sensitivity_value_list.add(progress);
                tv_sensitivity.setText(per + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

        });


        // readParam builds a new instance from the same extra and puts it in mDevice in place of
        // this one.
        mDevice = TuyaHomeSdk.newDeviceInstance(getActivity().getIntent().getStringExtra("deviceId"));

        readParam();
        // registered on the instance that readParam leaves in mDevice, which onDestroy unregisters
        mDevice.registerDevListener(iDevListener);

        // readParam has just run while b_sensitivity_visible was still false, so its visibility
        // branches did nothing. This delayed run, 500 ms later, sets the sensitivity rows from the
        // stored version and the current MIC selection. onDestroy drops it if the page goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                curMcuVer = readMcuVer();
                // 只有 >= 1.0.6 才显示"声音灵敏度控制"按钮
                b_sensitivity_visible = isMoreThanOrEqualsVer(curMcuVer,"1.0.6");
                if (b_sensitivity_visible && ll_out_mic.isSelected()) {
                    ll_sensitivity.setVisibility(View.VISIBLE);
                    ll_sensitivity_percent.setVisibility(View.VISIBLE);
                }else { // 低于1.0.6版本或未选中MIC
                    ll_sensitivity.setVisibility(View.GONE);
                    ll_sensitivity_percent.setVisibility(View.GONE);
                }
            }
        }, 500);

        // 显示不要每次都请求亮度dp点,因为亮度滑动实在太敏感,取最后一个滑到的值
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The synchronized list locks on itself, so reading the last entry, sending it and
                // clearing happen as one step against add() calls from the slider and against the
                // schemaBean_22 swap in onDpUpdate.
                synchronized (slide_value_list) {
                    if (slide_value_list.size() > 0) {
                        // Only the newest position matters: a burst of moves within one second
                        // turns into a single publish.
                        int value = slide_value_list.get(slide_value_list.size() - 1);
                        Map dpMap = new HashMap();//创建对应的dp点
                        // Values are only queued after the slider listener has seen schemaBean_22 as
                        // non-null, and the report handler clears it only under this list's lock.
                        dpMap.put(schemaBean_22.id, value);
                        mDevice.publishDps(JSONObject.toJSONString(dpMap), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess() {
                            }
                        });
                        // Clearing inside the lock means a value added after the read waits for
                        // the next tick instead of being lost.
                        slide_value_list.clear();
                    }
                }
                synchronized (slide_sensitivity_value_list) {
                    if (slide_sensitivity_value_list.size() > 0) {
                        int value = slide_sensitivity_value_list.get(slide_sensitivity_value_list.size() - 1);
                        Map dpMap_107 = new HashMap();//创建对应的dp点
                        // The same rule holds for 107: values are queued only after the
                        // sensitivity listener has seen schemaBean_107 as non-null.
                        dpMap_107.put(schemaBean_107.id, value);
                        mDevice.publishDps(JSONObject.toJSONString(dpMap_107), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess() {

                            }
                        });
                        slide_sensitivity_value_list.clear();
                    }
                }
            }
        };
        // Starts at once and repeats every 1000 ms until onDestroy cancels it.
        timer.schedule(task, 0, 1000);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_in_hdmi) {
            changeVoiceSource(MODEL_MUSIC_HDMI);
            // Both rows are cleared before the tapped one is selected, so only one source is shown
            // as selected at a time.
            setVoiceSourceSelectFalse();
            ll_in_hdmi.setSelected(true);
            // A voice-source tap turns on mirroring of device updates in onDpUpdate.
            isCurRead = true;
            if (b_sensitivity_visible) {
                ll_sensitivity.setVisibility(View.GONE);
                ll_sensitivity_percent.setVisibility(View.GONE);
            }
        } else if (id == R.id.ll_out_mic) {
            changeVoiceSource(MODEL_MUSIC_MIC);
            setVoiceSourceSelectFalse();
            isCurRead = true;
            ll_out_mic.setSelected(true);
            if (b_sensitivity_visible) {
                ll_sensitivity.setVisibility(View.VISIBLE);
                ll_sensitivity_percent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_color_red) {
            // Each preset clears all eight labels and selects one, then passes an HSV array and a
            // code string to the picker's mListener, the same as a ring change.
            setAllColorSelectFalse();
            tv_red.setSelected(true);
            float[] hsbArray_red = new float[3];
            Color.RGBToHSV(255, 0, 0, hsbArray_red);
            // Red and orange pass fixed code strings rather than HSVToString output.
            colorPickerView.mListener.onColorChange("1676464", hsbArray_red);
        } else if (id == R.id.tv_color_orange) {
            setAllColorSelectFalse();
            tv_orange.setSelected(true);
            float[] hsbArray_orange = new float[3];
            Color.RGBToHSV(224, 82, 34, hsbArray_orange);
            colorPickerView.mListener.onColorChange("0166464", hsbArray_orange);
        } else if (id == R.id.tv_color_yellow) {
            setAllColorSelectFalse();
            tv_yellow.setSelected(true);
            float[] hsbArray_yellow = new float[3];
            Color.RGBToHSV(255, 255, 0, hsbArray_yellow);
            // Yellow is HSV (60, 1, 1), and HSVToString builds "3c"+"64"+"64" = "3c6464", which is
            // padded to "03c6464".
            colorPickerView.mListener.onColorChange(HSVToString(hsbArray_yellow), hsbArray_yellow);
        } else if (id == R.id.tv_color_green) {
            setAllColorSelectFalse();
            tv_green.setSelected(true);
            float[] hsbArray_green = new float[3];
            Color.RGBToHSV(0, 255, 0, hsbArray_green);
            colorPickerView.mListener.onColorChange(HSVToString(hsbArray_green), hsbArray_green);
        } else if (id == R.id.tv_color_cyan) {
            setAllColorSelectFalse();
            tv_cyan.setSelected(true);
            float[] hsbArray_cyan = new float[3];
            Color.RGBToHSV(0, 255, 255, hsbArray_cyan);
            colorPickerView.mListener.onColorChange(HSVToString(hsbArray_cyan), hsbArray_cyan);
        } else if (id == R.id.tv_color_blue) {
            setAllColorSelectFalse();
            tv_blue.setSelected(true);
            float[] hsbArray_blue = new float[3];
            Color.RGBToHSV(0, 0, 255, hsbArray_blue);
            colorPickerView.mListener.onColorChange(HSVToString(hsbArray_blue), hsbArray_blue);
        } else if (id == R.id.tv_color_purple) {
            setAllColorSelectFalse();
            tv_purple.setSelected(true);
            float[] hsbArray_purple = new float[3];
            Color.RGBToHSV(128, 10, 118, hsbArray_purple);
            colorPickerView.mListener.onColorChange(HSVToString(hsbArray_purple), hsbArray_purple);
        } else if (id == R.id.tv_color_white) {
            setAllColorSelectFalse();
            tv_white.setSelected(true);
            float[] hsbArray_white = new float[3];
            Color.RGBToHSV(255, 255, 255, hsbArray_white);
            // RGBToHSV already gives white a value of 1 with saturation 0; the value is set to 1.0
            // again, and a fixed code is sent.
            hsbArray_white[2] = 1.0f;
            colorPickerView.mListener.onColorChange("0141764", hsbArray_white);
        }
    }

    /**
     * Builds mDevice again from the deviceId extra and goes through the cached schema, putting
     * each known dp's cached value into its control. Ids other than 22, 101, 102 and 107 are
     * skipped. Each block sets its schema field to null first and assigns it last, so callbacks
     * fired by setProgress find it null and queue nothing to send.
     */
    public void readParam() {
        String devId = getActivity().getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        DeviceBean tempDeviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);


        //以下为开发者自定义的页面内容，目前给出部分dp点的操作参考。
        //获取设备详细功能点
        Map<String, SchemaBean> schemaMap = TuyaHomeSdk.getDataInstance().getSchema(devId);
        Iterator<SchemaBean> iterator = schemaMap.values().iterator();
        while (iterator.hasNext()) {
            SchemaBean schemaBean = iterator.next();

            if (schemaBean.getId().equals("22")) {
                schemaBean_22 = null;
                valueSchemaBean_22 = null;
                int value = (int) tempDeviceBean.getDps().get(schemaBean.getId());
                valueSchemaBean_22 = SchemaMapper.toValueSchema(schemaBean.property);
                // The divisor floor here is 1, while the slider listener uses 10. For example,
                // with max 1000, a cached value of 300 gives 30%.
                int per = (int) (100d / Math.max(valueSchemaBean_22.max, 1) * value);
                tv_brightness.setText(per + "%");
                // The thumb is floored at 10, but the label was computed from the raw value, so a
                // cached 0 reads 0% with the thumb at 10.
                value = Math.max(value, 10);
                sb_brightness.setProgress(value);
                schemaBean_22 = schemaBean;
            }

            //当前设备控制颜色
            if (schemaBean.getId().equals("101")) {
                schemaBean_101 = null;
                schemaBean_101 = schemaBean;
                String hsb = tempDeviceBean.getDps().get(schemaBean.getId()).toString();//每个dp值获取的dds值 因为类型不一样 所以这里全部采用String
                // Only 7-character codes recolor the swatch; other lengths leave it as it was. Two
                // fixed codes map to white and two to purple.
                if (hsb.length() == 7) {
                    if (hsb.equals("0141764") || hsb.equals("0131764")) {
                        changeImageViewShape(Color.WHITE);
                    } else if (hsb.equals("1315c31") || hsb.equals("1315c32")) {
                        changeImageViewShape(Color.argb(255, 128, 10, 118));
                    } else {
                        // The first three hex digits become the hue in degrees and the next two
                        // the saturation percent, and brightness is fixed at 1.0. For example,
                        // "0f06464" gives h = 0x0f0 = 240 and s = 0x64 = 100 → 1.0, which is blue.
                        int h = Integer.parseInt(hsb.substring(0, 3), 16);
                        int s = Integer.parseInt(hsb.substring(3, 5), 16);
                        float[] hsv = {h, (float) (s / 100.0), 1.0f};
                        changeImageViewShape(Color.HSVToColor(hsv));
                    }
                }
            }

            // Only the row that matches is selected; unlike onClick, the other row is not cleared.
            if (schemaBean.getId().equals("102")) {
                schemaBean_102 = null;
                Object object = tempDeviceBean.getDps().get(schemaBean.getId());
                if (object.toString().equals("HDMI")) {
                    ll_in_hdmi.setSelected(true);
                    if (b_sensitivity_visible) {
                        ll_sensitivity.setVisibility(View.GONE);
                        ll_sensitivity_percent.setVisibility(View.GONE);
                    }

                } else if (object.toString().equals("MIC")) {
                    ll_out_mic.setSelected(true);
                    if (b_sensitivity_visible) {
                        ll_sensitivity.setVisibility(View.VISIBLE);
                        ll_sensitivity_percent.setVisibility(View.VISIBLE);
                    }
                }
                schemaBean_102 = schemaBean;
            }

            if (schemaBean.getId().equals("107")) {
                schemaBean_107 = null;
                valueSchemaBean_107 = null;
                int value = (int) tempDeviceBean.getDps().get(schemaBean.getId());
                valueSchemaBean_107 = SchemaMapper.toValueSchema(schemaBean.property);
                // Uses the same fixed 255 divisor as the sensitivity slider; the floor at 0 leaves
                // any non-negative value unchanged.
                int per = (int) (100d / Math.max(255, 0) * value);
                tv_sensitivity.setText(per + "%");
                value = Math.max(value, 0);
                sb_sensitivity.setProgress(value);
                schemaBean_107 = schemaBean;
            }

        }
    }

    /**
     * Sends "HDMI" or "MIC" as dp 102, chosen by index. It does nothing until readParam has found
     * dp 102, and errors are ignored.
     */
    private void changeVoiceSource(int mode_source) {
        if (schemaBean_102 != null) {
            Map dpMap = new HashMap();//创建对应的dp点
            dpMap.put(schemaBean_102.id, voiceSourceDpPropertyList.get(mode_source));//HDMI,MIC value
            mDevice.publishDps(JSONObject.toJSONString(dpMap), new IResultCallback() {
                @Override
                public void onError(String code, String error) {

                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_device_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the settings activity for the same device with request code 1, and returns true for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            Intent intent = new Intent(mContext, DeviceMgtControlSettingsActivity.class);
            intent.putExtra("deviceId", getActivity().getIntent().getStringExtra("deviceId"));
            startActivityForResult(intent, 1);
        }
        return true;
    }

    /**
     * Registered in init and unregistered in onDestroy; only onDpUpdate does anything.
     */
    IDevListener iDevListener = new IDevListener() {

        @Override
        public void onDpUpdate(String devId, String dpStr) {
            // Device updates are ignored while Music is not the selected mode; the host activity
            // and a voice source tap set isCurRead.
            if (isCurRead) {
                // Parses the JSON by hand. For example, {"22":300,"101":"0f06464"} loses its
                // braces and quotes to become 22:300,101:0f06464, and is then split on commas and
                // colons into id/value pairs.
                String dpJsonStr = dpStr.substring(1, dpStr.length() - 1).replaceAll("\"", "");
                List dpDatasList = Arrays.asList(dpJsonStr.split(","));
                for (int i = 0; i < dpDatasList.size(); i++) {
                    List dpTempDatasList = Arrays.asList(dpDatasList.get(i).toString().split(":"));
                    if (dpTempDatasList.get(0).toString().equals("101")) {
                        String hsb = dpTempDatasList.get(1).toString();
                        if (hsb.length() == 7) {
                            if (hsb.equals("0141764") || hsb.equals("0131764")) {
                                changeImageViewShape(Color.WHITE);
                            } else if (hsb.equals("1315c31") || hsb.equals("1315c32")) {
                                changeImageViewShape(Color.argb(255, 128, 10, 118));
                            } else {
                                int h = Integer.parseInt(hsb.substring(0, 3), 16);
                                int s = Integer.parseInt(hsb.substring(3, 5), 16);
                                float[] hsv = {h, (float) (s / 100.0), 1.0f};
                                changeImageViewShape(Color.HSVToColor(hsv));
                            }
                        }
                    } else if (dpTempDatasList.get(0).toString().equals("22")) {
                        // Only dps 101 and 22 are mirrored here; a value that isn't a base-10
                        // integer makes parseInt throw NumberFormatException.
                        int brightnessValue = Integer.parseInt(dpTempDatasList.get(1).toString(), 10);
                        // The divisor is the schema max, as in readParam. For example, with max 254,
                        // 127 gives 50%.
                        int brightnessPercent = (int) (100d / Math.max(valueSchemaBean_22.max, 1) * brightnessValue);
                        tv_brightness.setText(brightnessPercent + "%");
                        int brightnessProgress = Math.max(brightnessValue, 10);
                        // 临时置空，避免 setProgress 触发的回调再次下发亮度
                        synchronized (slide_value_list) {
                            // Holding the list's lock keeps the timer task from reading
                            // schemaBean_22 while it is briefly null.
                            SchemaBean tempSchemaBean = schemaBean_22;
                            schemaBean_22 = null;
                            sb_brightness.setProgress(brightnessProgress);
                            schemaBean_22 = tempSchemaBean;
                        }
                    }
                }

            }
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

        @Override
        public void onRemoved(String devId) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Cancelling the timer and task stops any further sends, removing handler callbacks drops the
     * pending version check, and unregistering stops update callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        task.cancel();
        handler.removeCallbacksAndMessages(null);
        mDevice.unRegisterDevListener();
    }

    private void setVoiceSourceSelectFalse() {
        ll_in_hdmi.setSelected(false);
        ll_out_mic.setSelected(false);
    }

    private void setAllColorSelectFalse() {
        tv_red.setSelected(false);
        tv_orange.setSelected(false);
        tv_yellow.setSelected(false);
        tv_green.setSelected(false);
        tv_cyan.setSelected(false);
        tv_blue.setSelected(false);
        tv_purple.setSelected(false);
        tv_white.setSelected(false);
    }

    private String HSVToString(float[] hsbArrays) {
        // Joins the hex hue, saturation*100 and value*100 with no fixed widths. For example, green
        // (120, 1, 1) gives "78"+"64"+"64" = "786464".
        String retHexString = Integer.toHexString((int) hsbArrays[0]) + Integer.toHexString((int) (hsbArrays[1] * 100)) + Integer.toHexString((int) (hsbArrays[2] * 100));
        // Only a 6-character result gets a leading "0" to make seven. Other lengths come back as
        // they are; red's hue 0, for example, gives "06464".
        if (retHexString.length() == 6) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("0").append(retHexString);
            retHexString = new String(stringBuffer);
        }
        return retHexString;
    }


    private void changeImageViewShape(int color) {

        // The background must be a GradientDrawable, or the cast throws ClassCastException; its
        // fill color is changed in place.
        GradientDrawable gradientDrawable = (GradientDrawable) iv_current_color.getBackground();
        gradientDrawable.setColor(color);
    }

    /**
     * Returns the first line of the version file in the app's files directory. A missing file, a
     * read error, an empty file or an empty line all give "1.0.0".
     */
    private String readMcuVer() {
        String ver = "1.0.0";

        File file = new File(getActivity().getFilesDir(), "device_mgt_main_version.txt");

        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            ver = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            // 处理文件不存在的情况
            e.printStackTrace();
        } catch (IOException e) {
            // 处理读取文件时出现的错误
            e.printStackTrace();
        }

        if (ver == null || ver.isEmpty()) {
            ver = "1.0.0";
        }
        return ver;
    }

    /*
    判断版本号 version1 是否大于或等于 version2
    */
    private boolean isMoreThanOrEqualsVer(String version1, String version2) {
        // Equal strings return true at once; otherwise a string without a dot returns false, so
        // "2" compared with "1.0.6" is false.
        if (version1.equals(version2)) {
            return true;
        } else {
            if (!version1.contains(".") || !version2.contains(".")) {
                return false;
            } else {
                String[] version1Array = version1.split("[.]");
                String[] version2Array = version2.split("[.]");
                //注意此处为正则匹配，不能用"."；
                int index = 0;
                //获取最小长度值
                int minLen = Math.min(version1Array.length, version2Array.length);
                //循环判断每位的大小
                while (index < minLen) {
                    // Equality at the last shared part decides by the parts left: the first version
                    // is at least the second only if it has as many. So "1.0" vs "1.0.6" is false.
                    if (index == minLen - 1 && Integer.parseInt(version1Array[index]) == Integer.parseInt(version2Array[index])) {
                        return version1Array.length >= version2Array.length;
                    }

                    // The first part that differs decides the result, compared as numbers. For
                    // example, "1.0.10" against "1.0.6" reaches index 2 with 10 > 6 and returns
                    // true, and "1.1" against "1.0.6" returns true at index 1. A part that isn't a
                    // decimal integer makes parseInt throw.
                    if ((Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) > 0) {
                        return true;
                    }
                    if ((Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) < 0) {
                        return false;
                    }
                    index++;
                }
                return false;
            }
        }
    }

}
