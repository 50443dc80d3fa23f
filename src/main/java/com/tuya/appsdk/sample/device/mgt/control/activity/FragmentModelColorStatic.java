/*
 * Lets the user set a device's color through data point 101, a 7-character hex HSV string, and its
 * brightness through data point 22, a number. init wires the views and then calls readParam, which
 * loads the schema and current values into the preview swatch, label and seek bar before the
 * device listener is registered. Color changes from the picker or the preset swatches are
 * published at once. Seek bar moves are queued in slide_value_list, and a one-second timer drains
 * the queue, sending only the newest value. Device reports arrive through iDevListener and update
 * the same views. onDestroy stops the timer and unregisters the listener.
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
import java.util.Timer;
import java.util.TimerTask;

public class FragmentModelColorStatic extends Fragment implements View.OnClickListener {

    private Context mContext;
    private String fragmentText;

    private ColorPickerView colorPickerView;
    TextView tv_red;
    TextView tv_orange;
    TextView tv_yellow;
    TextView tv_green;
    TextView tv_cyan;
    TextView tv_blue;
    TextView tv_purple;
    TextView tv_white;
    TextView tv_brightness;
    SeekBar sb_brightness;
    ImageView iv_current_color;

    ITuyaDevice mDevice;                   //设备对象
    SchemaBean schemaBean_101;              //dp点101对应的schema bean对象
    SchemaBean schemaBean_22;  //dp点22对应的schema bean对象
    ValueSchemaBean valueSchemaBean_22;  //dp点22对应的ValueSchemaBean对象，该对象包含dp点22的最大值，最小值和步长

    /**
     * Started in init and cancelled in onDestroy; its task runs on the timer's own thread, not the
     * UI thread.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Filled on the UI thread by the seek bar and drained by the timer thread, which holds its lock
     * (as does the report handler while it clears schemaBean_22).
     */
    private List<Integer> slide_value_list = Collections.synchronizedList(new ArrayList<>());

    /**
     * 构造方法
     */
    public FragmentModelColorStatic() {
    }

    public FragmentModelColorStatic(String text) {
        fragmentText = text;
    }

    //用于更新颜色和亮度的状态
    boolean isCurRead = false;
    /**
     * Handles reports pushed by the device. Only entries for dp 101 and 22 are acted on, and
     * nothing is processed unless isCurRead is true; it starts false.
     */
    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dpStr) {
            if (!isCurRead){
                //未读取之前数据时不处理上报的dp点
                return;
            }
            // Turns a flat JSON object string into key:value pieces by dropping the outer braces
            // and every quote, then splitting on commas and colons; for example
            // {"22":500,"101":"0786432"} becomes 22:500 and 101:0786432.
            String sub_dps = dpStr.substring(1, dpStr.length()-1);
            String replace_dps = sub_dps.replaceAll("\"","");
            List<String> split_dps = Arrays.asList(replace_dps.split(","));
            for (int i = 0; i < split_dps.size(); i++) {
                List<String> dp_list = Arrays.asList(split_dps.get(i).split(":"));
                if (dp_list.get(0).equals("101")) {
                    String color_hex = dp_list.get(1);
                    // Color strings of any other length leave the preview unchanged.
                    if (color_hex.length() != 7) {
                        continue;
                    }
                    if (color_hex.equals("0141764")||color_hex.equals("0131764")) {
                        //白色是特殊处理
                        changeImageViewShape(Color.WHITE);
                    }else if(color_hex.equals("1315c31")||color_hex.equals("1315c32")) {
                        //紫色是特殊处理
                        changeImageViewShape(Color.argb(255, 128, 10, 118));
                    }else {
                        // The first three hex digits are the hue and the next two the saturation
                        // in percent: for 0786432, hue 0x078 = 120 and saturation 0x64 = 100 gives
                        // 1.0. The last two digits are not read.
                        int hue = Integer.parseInt(color_hex.substring(0, 3),16);
                        int saturation = Integer.parseInt(color_hex.substring(3, 5),16);
                        // Value is fixed at 1, so the preview is always drawn at full value
                        // whatever the string holds.
                        float [] hsvColor = new float[]{hue,(float) (saturation / 100.0),1};
                        changeImageViewShape(Color.HSVToColor(hsvColor));
                    }
                }else if (dp_list.get(0).equals("22")) {
                    // Parsed in base 10, so a non-numeric value throws here. This step needs
                    // valueSchemaBean_22, which readParam sets. With a max of 1000, a value of 500
                    // gives (100.0 / 1000) * 500 = 50%.
                    int value = Integer.parseInt(dp_list.get(1),10);
                    //按dp点22的最大值换算为亮度百分比
                    int percent = (int) ((100.0 / Math.max(valueSchemaBean_22.max, 1)) * value);
                    tv_brightness.setText(percent + "%");

                    //滑杆进度最小设为10，设置进度时暂时置空schemaBean_22以免触发下发
                    value = Math.max(value, 10);
                    // Holding the list's lock keeps the timer task from running while
                    // schemaBean_22 is null. The null makes onProgressChanged skip its work, so a
                    // reported value is shown without being queued and sent back to the device.
                    synchronized (slide_value_list) {
                        SchemaBean tmp = schemaBean_22;
                        schemaBean_22 = null;
                        sb_brightness.setProgress(value);
                        schemaBean_22 = tmp;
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
        public void onNetworkStatusChanged(String devId, boolean online) {

        }

        @Override
        public void onDevInfoUpdate(String devId) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext comes from the inflated view and is later used for error toasts.
        View view = inflater.inflate(R.layout.fragment_model_color_static, container, false);
        mContext = view.getContext();
        init(view);
        return view;
    }


    /**
     * 初始化界面布局
     * @param view
     */
    private void init(View view) {
        iv_current_color = view.findViewById(R.id.iv_current_color);
        //初始化颜色选择器
        colorPickerView = view.findViewById(R.id.color_picker_view);
        // Each color change, whether from a drag or from a preset tap in onClick, updates the
        // preview and then publishes dp 101 as a one-entry JSON map keyed by the schema id.
        // Nothing is sent until readParam has set schemaBean_101.
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener(){
            public void onColorChange(String colorHex, float[] hsvColor){
                if(schemaBean_101 != null){
                    HashMap<String, Object> hs= new HashMap<>();
                    hs.put(schemaBean_101.id, colorHex);
                    changeImageViewShape(Color.HSVToColor(hsvColor));
                    mDevice.publishDps(JSONObject.toJSONString(hs), new IResultCallback() {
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
        //处理滑动控件和滚动控件之间的触摸事件冲突
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While a finger is down or moving, the scroll view may not intercept, so drags on
                // the picker change the color instead of scrolling. Lifting the finger hands
                // control back. Returning false leaves the event to the picker's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scroll_view.requestDisallowInterceptTouchEvent(false);
                }else {
                    scroll_view.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        //初始化预设颜色
        tv_red = view.findViewById(R.id.tv_color_red);
        tv_orange = view.findViewById(R.id.tv_color_orange);
        tv_yellow = view.findViewById(R.id.tv_color_yellow);
        tv_green = view.findViewById(R.id.tv_color_green);
        tv_cyan = view.findViewById(R.id.tv_color_cyan);
        tv_blue = view.findViewById(R.id.tv_color_blue);
        tv_purple = view.findViewById(R.id.tv_color_purple);
        tv_white = view.findViewById(R.id.tv_color_white);
        // All eight swatches share this fragment's onClick, which tells them apart by view id.
        tv_red.setOnClickListener(this);
        tv_orange.setOnClickListener(this);
        tv_yellow.setOnClickListener(this);
        tv_green.setOnClickListener(this);
        tv_cyan.setOnClickListener(this);
        tv_blue.setOnClickListener(this);
        tv_purple.setOnClickListener(this);
        tv_white.setOnClickListener(this);

        //初始化滑杆
        tv_brightness = view.findViewById(R.id.tv_brightness);
        sb_brightness = view.findViewById(R.id.sb_brightness);
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both fields are null until readParam handles dp 22, and schemaBean_22 is also
                // null while a report is applied. Progress set in those windows is neither
                // relabelled nor queued.
                if (schemaBean_22 != null && valueSchemaBean_22 != null){
                    //按dp点22的最大值换算为亮度百分比，限定在1-100之间
                    int percent = (int) ((100.0 / Math.max(valueSchemaBean_22.max, 10)) * progress);
                    if (percent < 1){
                        percent = 1;
                    }
                    if (percent > 100){
                        percent = 100;
                    }
                    // Every step of a drag is queued, but the timer sends only the newest one.
                    slide_value_list.add(progress);
                    tv_brightness.setText(percent + "%");
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        mDevice = TuyaHomeSdk.newDeviceInstance(getActivity().getIntent().getStringExtra("deviceId"));
        // readParam assigns a new device instance to mDevice, so the listener is registered after it
        // on the instance that onDestroy unregisters.
        readParam();
        mDevice.registerDevListener(iDevListener);
        //使用定时器，每秒下发一次滑杆最后的值
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The lock is held for the whole read, publish and clear. No progress can be added
                // between reading the last entry and clearing the list, and the report handler
                // cannot null schemaBean_22 in the meantime.
                synchronized (slide_value_list) {
                    if (slide_value_list.size() > 0) {
                        // If a drag produces 300, 420 and 510 within one tick, only 510 is
                        // published; clear discards the rest.
                        int value = slide_value_list.get(slide_value_list.size() - 1);
                        HashMap<String, Object> hs= new HashMap<>();
                        hs.put(schemaBean_22.id, value);
                        mDevice.publishDps(JSONObject.toJSONString(hs), new IResultCallback() {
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
        // The first run is immediate and later runs come every 1000 ms, so at most one brightness
        // update is sent per second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 当点击事件触发
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Each preset clears every selection, marks its own swatch and calls the picker's listener
        // directly, so it takes the same publish path as a drag. Red, orange and white send fixed
        // strings; the others are built by HSVToString.
        int id = view.getId();
        if (id == R.id.tv_color_red) {
            setAllColorSelectFalse();
            tv_red.setSelected(true);
            float red[] = new float[3];
            Color.RGBToHSV(255, 0, 0, red);
            colorPickerView.mListener.onColorChange("1676464", red);
        } else if (id == R.id.tv_color_orange) {
            setAllColorSelectFalse();
            tv_orange.setSelected(true);
            float orange[] = new float[3];
            Color.RGBToHSV(224, 82, 34, orange);
            colorPickerView.mListener.onColorChange("0166464", orange);
        } else if (id == R.id.tv_color_yellow) {
            setAllColorSelectFalse();
            tv_yellow.setSelected(true);
            float yellow[] = new float[3];
            Color.RGBToHSV(255, 255, 0, yellow);
            colorPickerView.mListener.onColorChange(HSVToString(yellow), yellow);
        } else if (id == R.id.tv_color_green) {
            setAllColorSelectFalse();
            tv_green.setSelected(true);
            float green[] = new float[3];
            Color.RGBToHSV(0, 255, 0, green);
            colorPickerView.mListener.onColorChange(HSVToString(green), green);
        } else if (id == R.id.tv_color_cyan) {
            setAllColorSelectFalse();
            tv_cyan.setSelected(true);
            float cyan[] = new float[3];
            Color.RGBToHSV(0, 255, 255, cyan);
            colorPickerView.mListener.onColorChange(HSVToString(cyan), cyan);
        } else if (id == R.id.tv_color_blue) {
            setAllColorSelectFalse();
            tv_blue.setSelected(true);
            float blue[] = new float[3];
            Color.RGBToHSV(0, 0, 255, blue);
            colorPickerView.mListener.onColorChange(HSVToString(blue), blue);
        } else if (id == R.id.tv_color_purple) {
            setAllColorSelectFalse();
            tv_purple.setSelected(true);
            float purple[] = new float[3];
            Color.RGBToHSV(128, 10, 118, purple);
            colorPickerView.mListener.onColorChange(HSVToString(purple), purple);
        } else if (id == R.id.tv_color_white) {
            setAllColorSelectFalse();
            tv_white.setSelected(true);
            float white[] = new float[3];
            Color.RGBToHSV(255, 255, 255, white);
            // Forces full value in the array handed to the listener, which converts it back to a
            // color for the preview.
            white[2] = 1;
            colorPickerView.mListener.onColorChange("0141764", white);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the once-per-second publishing; any progress still queued is dropped.
        timer.cancel();
        task.cancel();
        mDevice.unRegisterDevListener();
    }

    //用于初始化该界面的展示信息
    public void readParam(){
        // The device id comes from the hosting activity's intent, so the fragment must be attached
        // to an activity started with a deviceId extra.
        String devId = getActivity().getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Walks every data point in the device's schema. If id 22 or 101 is absent, the matching
        // fields stay null and the related listeners send nothing.
        for (SchemaBean schemaBean : TuyaHomeSdk.getDataInstance().getSchema(devId).values()) {
            if (schemaBean.getId().equals("22")) {
                // Clearing both fields first makes the setProgress below skip onProgressChanged,
                // so loading the current value is not published. schemaBean_22 is restored only
                // afterwards.
                schemaBean_22 = null;
                valueSchemaBean_22 = null;
                //获取当前值
                // The cast requires the dp 22 value to be an Integer. A null value or another type
                // throws here.
                int value_22 = (int) deviceBean.getDps().get(schemaBean.getId());
                valueSchemaBean_22 = SchemaMapper.toValueSchema(schemaBean.property);
                //按dp点22的最大值换算为亮度百分比
                int percent = (int) ((100.0 / Math.max(valueSchemaBean_22.max, 1)) * value_22);
                tv_brightness.setText(percent + "%");
                //滑杆进度最小设为10
                value_22 = Math.max(value_22, 10);
                sb_brightness.setProgress(value_22);
                schemaBean_22 = schemaBean;
            }else if (schemaBean.id.equals("101")){
                // Stays null while the stored color is drawn and is set only at the end, so the
                // picker listener cannot publish before then.
                schemaBean_101 = null;
                // The stored value is turned into text. Only a 7-character string updates the
                // preview, with the same special cases and parsing as onDpUpdate.
                String color_hex = deviceBean.getDps().get(schemaBean.getId()).toString();
                //根据HSV字符串，刷新界面UI颜色
                if (color_hex.length() == 7) {
                    if (color_hex.equals("0141764")||color_hex.equals("0131764")) {
                        //白色是特殊处理
                        changeImageViewShape(Color.WHITE);
                    }else if(color_hex.equals("1315c31")||color_hex.equals("1315c32")){
                        //紫色是特殊处理
                        changeImageViewShape(Color.argb(255, 128, 10, 118));
                    }else{
                        int hue = Integer.parseInt(color_hex.substring(0, 3),16);
                        int saturation = Integer.parseInt(color_hex.substring(3, 5),16);
                        float [] hsvColor = new float[]{hue,(float) (saturation / 100.0),1};
                        changeImageViewShape(Color.HSVToColor(hsvColor));
                    }
                }
                schemaBean_101 = schemaBean;
            }
        }
    }

    /**
     * 设置所有颜色为没有选中状态
     */
    private void setAllColorSelectFalse(){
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
     * 根据选择的颜色，获取颜色对应的HSV字符串
     */
    private String HSVToString(float []hsvColor){
        // Writes the hue in degrees and the saturation and value scaled to 0-100, each in hex, one
        // after another. Yellow (60, 1, 1) gives 3c + 64 + 64 = 3c6464.
        String h = Integer.toHexString((int)hsvColor[0]);
        String s = Integer.toHexString((int) (hsvColor[1] * 100));
        String v = Integer.toHexString((int) (hsvColor[2] * 100));
        String resultHSV = h+s+v;
        // A leading 0 is added only when the result is exactly 6 characters, as with yellow's
        // 03c6464. Other lengths are returned unchanged.
        if (resultHSV.length() == 6) {
            resultHSV = "0"+resultHSV;
        }
        return resultHSV;
    }

    private void changeImageViewShape(int color) {
        // The layout must give iv_current_color a GradientDrawable background, or this cast
        // throws. setColor changes that drawable in place, which recolors the swatch.
        GradientDrawable gradientDrawable = (GradientDrawable) iv_current_color.getBackground();
        gradientDrawable.setColor(color);
    }
}
