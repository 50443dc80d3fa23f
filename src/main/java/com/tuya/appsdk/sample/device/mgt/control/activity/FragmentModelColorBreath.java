/*
 * Drives the breathing-mode screen of a light: a color picker, eight color swatches and a
 * brightness slider send data points 101 and 22 to the device through publishDps. init finds the
 * views, creates the device, calls readParam to show the current values, registers iDevListener
 * and starts a one-second timer. The slider does not publish directly; it queues values in
 * slide_value_list, and the timer sends only the newest. schemaBean_22 and schemaBean_101 double
 * as gates: while null, the slider and picker listeners return early, which lets code move the
 * slider without sending anything back. onDestroy stops the timer and unregisters the listener.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
 *
 * @describe： 氛围灯呼吸模式Fragment
 */

public class FragmentModelColorBreath extends Fragment implements View.OnClickListener {
    private String fragmentText;
    private Context mContext;
    ImageView iv_current_color;
    private ColorPickerView colorPickerView;
    TextView tv_red, tv_orange, tv_yellow, tv_green, tv_cyan, tv_blue, tv_purple, tv_white;
    TextView tv_brightness;
    SeekBar sb_brightness;
    private Timer timer;
    private TimerTask task;
    /**
     * Shared between the UI thread, which adds slider values, and the timer thread, which reads
     * the last one and clears the list; multi-step work locks the list itself.
     */
    private List<Integer> slide_value_list = Collections.synchronizedList(new ArrayList<>());
    ITuyaDevice mDevice;
    /**
     * Null until readParam finds the matching schema, and set to null again while code updates the
     * UI itself so the listeners skip sending.
     */
    SchemaBean schemaBean_22, schemaBean_101;
    ValueSchemaBean valueSchemaBean_22;

    public FragmentModelColorBreath() {
    }

    public FragmentModelColorBreath(String text) {
        fragmentText = text;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_color_breath, container, false);
        mContext = view.getContext();
        init(view);
        return view;
    }

    private void init(View view) {
        iv_current_color = view.findViewById(R.id.iv_current_color);
        colorPickerView = view.findViewById(R.id.color_picker_view);
        // Fires both for picker drags and for swatch clicks, since onClick calls this same
        // listener, so one path updates the preview and publishes data point 101.
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChange(String colorHex, final float[] hsv) {
                // Returns early until readParam has found schema 101, so no color is sent before
                // the schema id is known.
                if (schemaBean_101 == null)
                    return;
                HashMap<String, Object> map = new HashMap<>();
                map.put(schemaBean_101.id, colorHex);
                changeImageViewShape(Color.HSVToColor(hsv));
                mDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        });


        NestedScrollView scroll_view = view.findViewById(R.id.scroll_view);
        // While a finger is down on the picker, the scroll view is told not to intercept, so a
        // drag changes the color instead of scrolling; ACTION_UP releases it. Returning false lets
        // the picker still handle the event.
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {//当触摸颜色选择区域的时候，滑动布局失效，取消触摸后释放
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scroll_view.requestDisallowInterceptTouchEvent(false);
                } else {
                    scroll_view.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });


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
        sb_brightness = view.findViewById(R.id.sb_brightness);
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both are null until readParam runs, and schemaBean_22 is briefly nulled during
                // device reports; either way the move is shown nowhere and not queued.
                if (schemaBean_22 == null || valueSchemaBean_22 == null)
                    return;
                // Maps progress to a percent of the schema max, with the max floored at 10, then
                // clamps to 1..100. Example: max 1000, progress 500 gives 100/1000*500 = 50%;
                // progress 0 gives 0, shown as 1%.
                int brightness_percent = (int) ((100.0 / Math.max(valueSchemaBean_22.max, 10)) * progress);
                brightness_percent = brightness_percent < 1 ? 1 : brightness_percent;
                brightness_percent = brightness_percent > 100 ? 100 : brightness_percent;
                // Only queued here; the timer task publishes the newest queued value.
                slide_value_list.add(progress);
                tv_brightness.setText(brightness_percent + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //注册设备
        String devId = getActivity().getIntent().getStringExtra("deviceId");
        // readParam replaces this instance with a new one for the same device id before the
        // listener is registered.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        //读取一次设备参数回显UI
        readParam();
        // registered on the instance that readParam leaves in mDevice, which onDestroy unregisters
        mDevice.registerDevListener(iDevListener);


        /**定时器，目的限制发送指令频率，主要用于亮度滑动条
         * 滑动条监听 采用计时器的原因是防抖
         * 处理方法，将每次回调的onProgressChanged值存在list中，然后计时器使用最末尾的值，然后清除list
         */
        timer = new Timer();
        // Runs on the Timer's own thread every second from time zero; holding the list lock keeps
        // the read of the last value and the clear together, so a value added in between is not
        // lost.
        task = new TimerTask() {
            @Override
            public void run() {
                synchronized (slide_value_list) {
                    if (slide_value_list.size() > 0) {
                        int brightness_value = slide_value_list.get(slide_value_list.size() - 1);
                        //亮度下发
                        HashMap<String, Object> map_22 = new HashMap<>();
                        // schemaBean_22 is not null-checked here; values only reach the list when
                        // onProgressChanged saw it non-null.
                        map_22.put(schemaBean_22.id, brightness_value);
                        mDevice.publishDps(JSONObject.toJSONString(map_22), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                        slide_value_list.clear();
                    }
                }
            }
        };
        timer.schedule(task, 0, 1000);//每1s下发一次，下发时候取最后一个值
    }

    @Override
    public void onClick(View v) {
        // Each swatch clears every selection, selects itself, converts a fixed RGB color to HSV
        // and hands it to the picker's listener so preview and publish follow the picker path.
        int id_view = v.getId();
        if (id_view == R.id.tv_color_red) {
            setAllColorSelectFalse();
            tv_red.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(255, 0, 0, tem_hsv);
            // Red, orange and white send fixed code strings; the other swatches build theirs with
            // HSVToString.
            colorPickerView.mListener.onColorChange("1676464", tem_hsv);
        } else if (id_view == R.id.tv_color_orange) {
            setAllColorSelectFalse();
            tv_orange.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(224, 82, 34, tem_hsv);
            colorPickerView.mListener.onColorChange("0166464", tem_hsv);

        } else if (id_view == R.id.tv_color_yellow) {
            setAllColorSelectFalse();
            tv_yellow.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(255, 255, 0, tem_hsv);
            // Example: yellow RGB 255,255,0 gives HSV 60,1,1; HSVToString yields "3c" + "64" +
            // "64" = "3c6464", padded to "03c6464".
            String hsv_str = HSVToString(tem_hsv);
            colorPickerView.mListener.onColorChange(hsv_str, tem_hsv);
        } else if (id_view == R.id.tv_color_green) {
            setAllColorSelectFalse();
            tv_green.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(0, 255, 0, tem_hsv);
            String hsv_str = HSVToString(tem_hsv);
            colorPickerView.mListener.onColorChange(hsv_str, tem_hsv);
        } else if (id_view == R.id.tv_color_cyan) {
            setAllColorSelectFalse();
            tv_cyan.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(0, 255, 255, tem_hsv);
            String hsv_str = HSVToString(tem_hsv);
            colorPickerView.mListener.onColorChange(hsv_str, tem_hsv);
        } else if (id_view == R.id.tv_color_blue) {
            setAllColorSelectFalse();
            tv_blue.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(0, 0, 255, tem_hsv);
            String hsv_str = HSVToString(tem_hsv);
            colorPickerView.mListener.onColorChange(hsv_str, tem_hsv);
        } else if (id_view == R.id.tv_color_purple) {
            setAllColorSelectFalse();
            tv_purple.setSelected(true);
            float[] tem_hsv = new float[3];
            // Same RGB value that onDpUpdate and readParam use for two fixed codes of data point
            // 101.
            Color.RGBToHSV(128, 10, 118, tem_hsv);
            String hsv_str = HSVToString(tem_hsv);
            colorPickerView.mListener.onColorChange(hsv_str, tem_hsv);
        } else if (id_view == R.id.tv_color_white) {
            setAllColorSelectFalse();
            tv_white.setSelected(true);
            float[] tem_hsv = new float[3];
            Color.RGBToHSV(255, 255, 255, tem_hsv);
            tem_hsv[2] = 1;
            colorPickerView.mListener.onColorChange("0141764", tem_hsv);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further publishes from the timer; the device listener is then removed so reports
        // no longer reach this fragment.
        timer.cancel();
        task.cancel();
        mDevice.unRegisterDevListener();
    }

    /**
     * Gate for onDpUpdate: while false, every report is ignored before any parsing.
     */
    boolean isCurRead = false;//为false时不处理设备的回报

    //设备回报
    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dpStr) {
            if (!isCurRead)
                return;
            // Parses a flat JSON object by hand: strip the braces, drop quotes, split on commas
            // then colons. Example: {"22":500} becomes ["22","500"].
            List<String> split_dps = Arrays.asList(dpStr.substring(1, dpStr.length() - 1).replaceAll("\"", "").split(","));
            for (int i = 0; i < split_dps.size(); i++) {
                List<String> dp_list = Arrays.asList(split_dps.get(i).split(":"));
                if (dp_list.get(0).equals("101")) {
                    String tem_value = dp_list.get(1);
                    // Seven-character values of data point 101 are read as three hex digits of hue
                    // and two of saturation; two fixed code pairs get fixed colors instead.
                    if (tem_value.length() == 7) {
                        if (tem_value.equals("0141764") || tem_value.equals("0131764")) {
                            changeImageViewShape(Color.WHITE);
                        } else if (tem_value.equals("1315c31") || tem_value.equals("1315c32")) {
                            changeImageViewShape(Color.argb(255, 128, 10, 118));
                        } else {
                            int h = Integer.parseInt(tem_value.substring(0, 3), 16);
                            int s = Integer.parseInt(tem_value.substring(3, 5), 16);
                            // Saturation is in percent, brightness is pinned to 1. Example:
                            // "03c6464" gives hue 0x03c = 60 and saturation 0x64 = 100, so 1.0,
                            // showing yellow.
                            float s_f = (float) (s / 100.0);
                            int v = 1;
                            float[] tem_hsv = new float[3];
                            tem_hsv[0] = h;
                            tem_hsv[1] = s_f;
                            tem_hsv[2] = v;
                            changeImageViewShape(Color.HSVToColor(tem_hsv));
                        }
                    }
                } else if (dp_list.get(0).equals("22")) {
                    int brightness_value = Integer.parseInt(dp_list.get(1), 10);
                    //自定义的亮度处理
                    int brightness_percent = (int) ((100.0 / Math.max(valueSchemaBean_22.max, 1)) * brightness_value);
                    tv_brightness.setText(brightness_percent + "%");
                    //防回报
                    int progress = Math.max(brightness_value, 10);
                    // Nulling schemaBean_22 makes onProgressChanged return without queuing, so the
                    // reported value is not sent back to the device; the lock keeps the timer task
                    // from reading schemaBean_22 while it is null.
                    synchronized (slide_value_list) {
                        SchemaBean schemaBean = schemaBean_22;
                        schemaBean_22 = null;
                        sb_brightness.setProgress(progress);
                        schemaBean_22 = schemaBean;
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

    //读取参数
    public void readParam() {
        // Creates a fresh device instance and reads cached device data and schema for the id
        // passed in the activity intent; it assumes both are present.
        String devId = getActivity().getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        DeviceBean mDeviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        Map<String, SchemaBean> schemaMap = TuyaHomeSdk.getDataInstance().getSchema(devId);
        // Visits every schema; only ids 22 and 101 are handled, and each sets its gate field last.
        Iterator<SchemaBean> iterator = schemaMap.values().iterator();
        float[] tem_hsv;
        String tem_value;
        int brightness_value;
        while (iterator.hasNext()) {
            SchemaBean schemaBean = iterator.next();
            if (schemaBean.getId().equals("22")) {
                // Gates are cleared first so the setProgress below is not queued and published as
                // a user move.
                schemaBean_22 = null;
                valueSchemaBean_22 = null;
                // Assumes data point 22 is cached as an Integer; a value of another type would
                // make this cast throw.
                brightness_value = (Integer) mDeviceBean.getDps().get(schemaBean.getId());
                valueSchemaBean_22 = SchemaMapper.toValueSchema(schemaBean.property);
                // Example: max 1000, value 250 gives 25%; a max below 1 is treated as 1.
                int brightness_percent = (int) ((100.0 / Math.max(valueSchemaBean_22.max, 1)) * brightness_value);//自定义的亮度回报处理
                tv_brightness.setText(brightness_percent + "%");
                sb_brightness.setProgress(Math.max(brightness_value, 10));
                schemaBean_22 = schemaBean;
            } else if (schemaBean.getId().equals("101")) {
                schemaBean_101 = null;
                // Same decoding as in onDpUpdate; values not seven characters long leave the
                // preview unchanged.
                tem_value = mDeviceBean.getDps().get(schemaBean.getId()).toString();
                if (tem_value.length() == 7) {
                    if (tem_value.equals("0141764") || tem_value.equals("0131764")) {
                        changeImageViewShape(Color.WHITE);
                    } else if (tem_value.equals("1315c31") || tem_value.equals("1315c32")) {
                        changeImageViewShape(Color.argb(255, 128, 10, 118));
                    } else {
                        int h = Integer.parseInt(tem_value.substring(0, 3), 16);
                        int s1 = Integer.parseInt(tem_value.substring(3, 5), 16);
                        float s_f = (float) (s1 / 100.0);
                        int v = 1;
                        tem_hsv = new float[3];
                        tem_hsv[0] = h;
                        tem_hsv[1] = s_f;
                        tem_hsv[2] = v;
                        changeImageViewShape(Color.HSVToColor(tem_hsv));
                    }
                }
                // Set only after the preview is drawn, enabling the color picker listener.
                schemaBean_101 = schemaBean;
            }
        }
    }


    //设置所有颜色都未选择
    private void setAllColorSelectFalse() {
        // Clears all eight swatches so only the one set afterwards stays selected.
        tv_red.setSelected(false);
        tv_orange.setSelected(false);
        tv_yellow.setSelected(false);
        tv_green.setSelected(false);
        tv_cyan.setSelected(false);
        tv_blue.setSelected(false);
        tv_purple.setSelected(false);
        tv_white.setSelected(false);
    }


    /**
     * @param hsv : 0 - 360  1 ： 0 ～ 1 ： 2 : 0 - 1
     * @describe： 拼接硬件需要的字符串的编码格式  eg：0064640
     */
    private String HSVToString(float[] hsv) {
        // Hue goes to hex as is; saturation and value are scaled by 100 and truncated before
        // conversion, so 1.0 becomes "64".
        String h = Integer.toHexString((int) hsv[0]);
        String s = Integer.toHexString((int) (hsv[1] * 100));
        String v = Integer.toHexString((int) (hsv[2] * 100));
        String aim = h + s + v;
        // Only a six-character result is padded with a leading "0"; other lengths, such as a
        // one-digit hue, pass through unpadded.
        if (aim.length() == 6) {
            aim = new StringBuffer().append("0").append(aim).toString();
        }
        return aim;
    }

    //改变hsv对应的color的在IV中的显示颜色
    private void changeImageViewShape(int color) {
        // Assumes the view's background is a GradientDrawable; recoloring it in place keeps its
        // shape and avoids stacking new drawables.
        GradientDrawable gradientDrawable = (GradientDrawable) iv_current_color.getBackground();//获取背景已有的drawable
        gradientDrawable.setColor(color);//复用已有背景，避免颜色出现重复叠加
    }


}
