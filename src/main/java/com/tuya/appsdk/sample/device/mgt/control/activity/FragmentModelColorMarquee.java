/*
 * Lets the user set a light's color and brightness with a color wheel, eight preset swatches and a
 * seek bar, and shows the device's reported values in that same UI. Colors are sent at once from
 * the picker listener as a seven-character string under dp 101. Brightness changes are queued in
 * slide_value_list, and a one-second Timer publishes only the latest one under dp 22. readParam
 * first loads the schema and current values, and iDevListener then applies reports; both clear
 * schemaBean_22 around setProgress so the echo is not queued. The Timer thread and the report
 * handler share slide_value_list and schemaBean_22 and serialize on the list's lock.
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the eight preset color views; the touch, seek bar, picker and
 * device listeners are anonymous classes inside it.
 */
public class FragmentModelColorMarquee extends Fragment implements View.OnClickListener {
    private String fragmentText;
    /**
     * Taken from the inflated view in onCreateView and used only for the error toasts in the
     * publish callbacks.
     */
    private Context mContext;
    // 当前颜色小球
    ImageView iv_current_color;
    // 色盘
    private ColorPickerView colorPickerView;
    // 颜色
    TextView tv_red, tv_orange, tv_yellow, tv_green, tv_cyan, tv_blue, tv_purple, tv_white;
    // 滑动条
    SeekBar sb_brightness;
    // 滑动条文字
    TextView tv_brightness;

    // 滑动条的数据和定时器
    private List<Integer> slide_value_list = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created in init and scheduled there with a zero delay and a 1000 ms period; onDestroy
     * cancels it.
     */
    private TimerTask task;
    /**
     * Runs task on its own thread, not the UI thread; onDestroy cancels it.
     */
    private Timer timer;


    // 颜色(101)与亮度(22)的 dp 定义
    SchemaBean schemaBean_101, schemaBean_22;
    // dp控制基础
    ITuyaDevice mDevice;
    /**
     * Parsed from dp 22's schema property in readParam; its max is the divisor for every
     * brightness percentage in this class.
     */
    ValueSchemaBean valueSchemaBean_22;
    // 为 false 时忽略设备上报的 dp
    boolean isCurRead = false;

    /**
     * Only onDpUpdate has a body, and it returns at once while isCurRead is false.
     */
    IDevListener iDevListener = new IDevListener() {

        @Override
        public void onDpUpdate(String devId, String dpStr) {
            if (!isCurRead) {
                return;
            }

            // Treats dpStr as a flat JSON object. It drops the first and last character and every
            // quote, then splits pairs on ',' and splits key from value on ':'.
            String str = dpStr.substring(1, dpStr.length() - 1).replaceAll("\"", "");
            List<String> arr_all = Arrays.asList(str.split(","));
            for (int i = 0; i < arr_all.size(); i++) {
                String str_one = arr_all.get(i);
                List<String> arr_one = Arrays.asList(str_one.split(":"));
                // Key 101 holds the color string; any value that is not exactly seven characters
                // long is ignored.
                if (arr_one.get(0).equals("101")) {
                    String hex_value = arr_one.get(1);
                    if (hex_value.length() == 7) {
                        // Two fixed strings in each branch map straight to solid white and to the
                        // purple preset's RGB instead of being parsed as hue and saturation.
                        if (hex_value.equals("0141764") || hex_value.equals("0131764")) {
                            changeImageViewShape(Color.WHITE);
                        } else if (hex_value.equals("1315c31") || hex_value.equals("1315c32")) {
                            changeImageViewShape(Color.argb(255, 128, 10, 118));
                        } else {
                            float[] hsv = new float[3];
                            // Characters 0–2 are the hue in hex and characters 3–4 are the
                            // saturation percentage in hex; the rest is not read and brightness is
                            // fixed at 1. For example "03c6464" gives hue 0x03c = 60 and
                            // saturation 0x64 / 100 = 1.0, which is yellow.
                            hsv[0] = Integer.parseInt(hex_value.substring(0, 3), 16);
                            hsv[1] = (float) (Integer.parseInt(hex_value.substring(3, 5), 16) / 100.0);
                            hsv[2] = 1;
                            changeImageViewShape(Color.HSVToColor(hsv));
                        }
                    }
                } else if (arr_one.get(0).equals("22")) {
                    // Parsed as base 10, so a non-numeric value throws NumberFormatException out
                    // of the handler.
                    int dp_value = Integer.parseInt(arr_one.get(1), 10);
                    // The divisor is the schema maximum, as in readParam. For example, with max 254 a
                    // dp value of 127 shows (int)(100.0 / 254 * 127) = 50%.
                    int percent = (int) (100.0 / Math.max(valueSchemaBean_22.max, 1) * dp_value);
                    tv_brightness.setText(percent + "%");

                    // The bar is never set below 10, though the text above shows the unfloored
                    // value. With max 1000, a report of 5 shows 0% but moves the bar to 10.
                    dp_value = Math.max(dp_value, 10);
                    // 临时置空，避免 setProgress 触发的回调再次下发
                    synchronized (slide_value_list) {
                        SchemaBean schemaBean = schemaBean_22;
                        schemaBean_22 = null;
                        sb_brightness.setProgress(dp_value);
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

    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public FragmentModelColorMarquee() {
    }

    public FragmentModelColorMarquee(String text) {
        fragmentText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 通过fragment_model_color_marquee.xml创建视图
        View view = inflater.inflate(R.layout.fragment_model_color_marquee, container, false);
        mContext = view.getContext();
        // init needs the inflated view, so it runs before the view is returned; it also reads the
        // activity's intent, so the fragment must already be attached.
        init(view);
        return view;
    }

    private void init(View view) {

        iv_current_color = view.findViewById(R.id.iv_current_color);

        colorPickerView = view.findViewById(R.id.color_picker_view);
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override // 颜色值改变回调
            public void onColorChange(String colorHex, float[] hsv) {
                // Colors are sent only after readParam has found dp 101. Until then, picker moves
                // and preset taps do nothing, and the swatch does not change.
                if (schemaBean_101 != null) {
                    // 设备指令
                    HashMap oneDps = new HashMap();
                    // colorHex is sent unchanged as the dp value. The swatch is repainted before
                    // the publish result arrives, so after a failed send it keeps the new color
                    // and the user sees only a toast.
                    oneDps.put(schemaBean_101.id, colorHex);
                    changeImageViewShape(Color.HSVToColor(hsv));
                    mDevice.publishDps(JSONObject.toJSONString(oneDps), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
            }
        });

        NestedScrollView scroll_view = view.findViewById(R.id.scroll_view);
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the finger lifts, the scroll view may not intercept, so a drag across the
                // wheel is not taken as a scroll. Every action other than ACTION_UP, ACTION_CANCEL
                // included, keeps the block. Returning false leaves the event for the picker
                // itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scroll_view.requestDisallowInterceptTouchEvent(false);// false就放开
                } else {
                    scroll_view.requestDisallowInterceptTouchEvent(true);// true 禁止拦截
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
                // Both schema fields must be set. They are null during the setProgress calls in
                // readParam and the report handler, so those programmatic moves are not queued.
                if (schemaBean_22 != null && valueSchemaBean_22 != null) {
                    // Unlike the other percentage sites, this divides by at least 10, and the
                    // result is clamped to 1–100; with max 1000 and progress 250 it shows 25%. The
                    // raw progress, not the percentage, is queued for sending.
                    int percent = (int) (100.0 / Math.max(valueSchemaBean_22.max, 10) * progress);
                    if (percent < 1) {
                        percent = 1;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    slide_value_list.add(progress);
                    tv_brightness.setText(percent + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //根据传过来的设备id，创建设备对象，用于控制设备
        String devId = getActivity().getIntent().getStringExtra("deviceId");
        // readParam replaces this instance straight away with one it creates itself.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        readParam();
        //将当前“handler”注册进去，设备变化可以回调到“onDevInfoUpdate”、“onDpUpdate”...
        // (after readParam, which replaces mDevice, so onDestroy unregisters the same instance)
        mDevice.registerDevListener(iDevListener);

        //定时器每秒下发一次滑动条最新的亮度值，而不是在滑动回调中直接下发
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                onTimeUpdate();
            }
        };
        // The first run starts at once, and later runs follow every 1000 ms on the Timer thread.
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each preset clears all eight selections, selects its own view, and passes a color string
        // with an HSV array straight to colorPickerView.mListener.
        if (id == R.id.tv_color_red) {
            setAllColorSelectFalse();
            tv_red.setSelected(true);
            float[] red = new float[3];
            Color.RGBToHSV(255, 0, 0, red);
            // Red and orange pass fixed strings instead of HSVToString's output.
            colorPickerView.mListener.onColorChange("1676464", red);
        } else if (id == R.id.tv_color_orange) {
            setAllColorSelectFalse();
            tv_orange.setSelected(true);
            float[] orange = new float[3];
            Color.RGBToHSV(224, 82, 34, orange);
            colorPickerView.mListener.onColorChange("0166464", orange);
        } else if (id == R.id.tv_color_yellow) {
            setAllColorSelectFalse();
            tv_yellow.setSelected(true);
            float[] yellow = new float[3];
            Color.RGBToHSV(255, 255, 0, yellow);
            colorPickerView.mListener.onColorChange(HSVToString(yellow), yellow);
        } else if (id == R.id.tv_color_green) {
            setAllColorSelectFalse();
            tv_green.setSelected(true);
            float[] green = new float[3];
            Color.RGBToHSV(0, 255, 0, green);
            colorPickerView.mListener.onColorChange(HSVToString(green), green);
        } else if (id == R.id.tv_color_cyan) {
            setAllColorSelectFalse();
            tv_cyan.setSelected(true);
            float[] cyan = new float[3];
            Color.RGBToHSV(0, 255, 255, cyan);
            colorPickerView.mListener.onColorChange(HSVToString(cyan), cyan);
        } else if (id == R.id.tv_color_blue) {
            setAllColorSelectFalse();
            tv_blue.setSelected(true);
            float[] blue = new float[3];
            Color.RGBToHSV(0, 0, 255, blue);
            colorPickerView.mListener.onColorChange(HSVToString(blue), blue);
        } else if (id == R.id.tv_color_purple) {
            setAllColorSelectFalse();
            tv_purple.setSelected(true);
            float[] purple = new float[3];
            Color.RGBToHSV(128, 10, 118, purple);
            colorPickerView.mListener.onColorChange(HSVToString(purple), purple);
        } else if (id == R.id.tv_color_white) {
            setAllColorSelectFalse();
            tv_white.setSelected(true);
            float[] white = new float[3];
            Color.RGBToHSV(255, 255, 255, white);
            // White also passes a fixed string; v is set to 1 for the swatch color.
            white[2] = 1;
            colorPickerView.mListener.onColorChange("0141764", white);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer first ends the periodic publishes before the listener is removed;
        // any brightness still queued is never sent.
        timer.cancel();
        task.cancel();
        // Unregisters from the instance that readParam created, the same one the listener was
        // registered on.
        mDevice.unRegisterDevListener();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Creates the device instance, then walks the cached schema for this device and loads the
     * current values of dp 22 and dp 101 into the UI. Each schema field is cleared first and set
     * last, so setProgress queues no send and colors cannot be sent until loading is done.
     */
    public void readParam() {
        //根据传过来的设备id，创建设备对象，用于控制设备
        String devId = getActivity().getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        DeviceBean mDeviceBean;
        mDeviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        Map<String, SchemaBean> schemaMap = TuyaHomeSdk.getDataInstance().getSchema(devId);
        // Ids other than 22 and 101 are skipped; if the device has no such schema entry, that
        // field stays null and its control does nothing.
        for (SchemaBean schemaBean : schemaMap.values()) {
            if (schemaBean.getId().equals("22")) {
                schemaBean_22 = null;
                valueSchemaBean_22 = null;
                // The cached value is cast to int, so it must be a non-null Integer, or this line
                // throws.
                int dp_value = (int) mDeviceBean.getDps().get(schemaBean.getId());
                valueSchemaBean_22 = SchemaMapper.toValueSchema(schemaBean.property);
                // With max 1000 and a value of 300, this shows (int)(0.1 * 300) = 30%, while the
                // bar below is floored at 10.
                int percent = (int) (100.0 / Math.max(valueSchemaBean_22.max, 1) * dp_value);
                tv_brightness.setText(percent + "%");
                dp_value = Math.max(dp_value, 10);
                sb_brightness.setProgress(dp_value);
                schemaBean_22 = schemaBean;
            } else if (schemaBean.getId().equals("101")) {
                schemaBean_101 = null;
                // Decoded the same way as in onDpUpdate; toString is called on the cached value,
                // so a missing dp 101 throws.
                String hex_value = mDeviceBean.getDps().get(schemaBean.getId()).toString();
                if (hex_value.length() == 7) {
                    if (hex_value.equals("0141764") || hex_value.equals("0131764")) {
                        changeImageViewShape(Color.WHITE);
                    } else if (hex_value.equals("1315c31") || hex_value.equals("1315c32")) {
                        changeImageViewShape(Color.argb(255, 128, 10, 118));
                    } else {
                        float[] hsv = new float[3];
                        hsv[0] = Integer.parseInt(hex_value.substring(0, 3), 16);
                        hsv[1] = (float) (Integer.parseInt(hex_value.substring(3, 5), 16) / 100.0);
                        hsv[2] = 1;
                        changeImageViewShape(Color.HSVToColor(hsv));
                    }
                }
                schemaBean_101 = schemaBean;
            }
        }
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

    /**
     * Converts hue, saturation × 100 and value × 100 to unpadded hex and joins them. Yellow (60,
     * 1, 1) gives "3c" + "64" + "64" = "3c6464", which is padded to "03c6464". Only a
     * six-character result gets a leading zero, so a hue below 16 yields five characters.
     */
    private String HSVToString(float[] hsv) {
        String h = Integer.toHexString((int) hsv[0]);
        String s = Integer.toHexString((int) (hsv[1] * 100));
        String v = Integer.toHexString((int) (hsv[2] * 100));
        String str_result = h + s + v;
        if (str_result.length() == 6) {
            str_result = new StringBuffer().append("0").append(str_result).toString();
        }
        return str_result;
    }

    //改变颜色图标颜色
    private void changeImageViewShape(int color) {
        // The swatch's background must be a GradientDrawable, or the cast throws; setColor
        // recolors that drawable in place.
        GradientDrawable myGrad = (GradientDrawable) iv_current_color.getBackground();
        myGrad.setColor(color);
    }

    private void onTimeUpdate() { // 每隔 1 秒下发 slide_value_list 中最新的亮度值，然后清空集合
        synchronized (slide_value_list) {
            if (slide_value_list.size() > 0) {
                // Only the last queued progress is sent; earlier values from the same second are
                // dropped by the clear below.
                int value = slide_value_list.get(slide_value_list.size() - 1);
                HashMap oneDps = new HashMap();
                // schemaBean_22 is non-null here: onProgressChanged only queues values while it is
                // set, and the report handler clears it only while holding this list's lock.
                oneDps.put(schemaBean_22.id, value);
                mDevice.publishDps(JSONObject.toJSONString(oneDps), new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                // The queue is cleared whether or not the publish later fails, so a failed
                // brightness change is not retried.
                slide_value_list.clear();
            }
        }
    }
}
