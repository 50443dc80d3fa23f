/*
 * Builds a generic control screen from a device's schema. onCreate reads the device bean and
 * schema from the SDK's data cache, sorts the data points by id and adds a label and a control for
 * each type that createControl supports; a control is disabled unless the point's mode contains
 * "w". User changes go out through publish as a one-entry JSON map of dp id to value. Device
 * reports come back through the dev listener into showValues, which writes into the controls while
 * the showing flag keeps their listeners from publishing. The four maps keyed by dp id are the
 * shared state these paths use.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用设备控制：按设备的 schema 为每个 dp 生成一个控件（bool 开关、enum 单选、value 滑块、string 输入框）
 */
public class DeviceMgtControlActivity extends AppCompatActivity {
    /**
     * Taken from the "deviceId" extra; it is also used to ignore listener callbacks for other
     * devices.
     */
    private String deviceId;
    /**
     * Set only at the end of onCreate, so it stays null when onCreate returns early on a missing
     * bean.
     */
    private ITuyaDevice mDevice;
    private TextView tvStatus;

    /** The shown points and their controls, by dp id. */
    private final Map<String, SchemaBean> points = new HashMap<>();
    /**
     * showValue ignores ids missing from this map, so reported points without a control, such as
     * raw ones, are skipped.
     */
    private final Map<String, View> controls = new HashMap<>();
    /**
     * Filled only for "value" points in createControl; showValue needs it to turn a raw number
     * into a seek bar position.
     */
    private final Map<String, ValueSchemaBean> valueSchemas = new HashMap<>();
    /**
     * Value points rewrite their label to show the current number next to the name.
     */
    private final Map<String, TextView> labels = new HashMap<>();
    /** True while a device value is put into a control, so its listener does not publish it back. */
    private boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_control);

        Toolbar topAppBar = findViewById(R.id.topAppBar);
        setSupportActionBar(topAppBar);
        topAppBar.setNavigationOnClickListener(v -> finish());
        tvStatus = findViewById(R.id.tvDeviceStatus);

        deviceId = getIntent().getStringExtra("deviceId");
        DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        // Without a cached bean there is nothing to show, so the screen closes before any map or
        // listener is set up.
        if (bean == null) {
            finish();
            return;
        }
        setTitle(bean.getName());
        showOnline(bean.getIsOnline());

        Map<String, SchemaBean> schema = TuyaHomeSdk.getDataInstance().getSchema(deviceId);
        // A missing schema gives an empty list, so only the title and the online status are shown.
        List<SchemaBean> items = new ArrayList<>(schema == null ? new ArrayList<>() : schema.values());
        // dp ids are numbers: shorter first, then by text, so "2" comes before "10".
        items.sort(Comparator.comparing((SchemaBean s) -> s.getId().length()).thenComparing(SchemaBean::getId));
        LinearLayout llDps = findViewById(R.id.llDps);
        for (SchemaBean item : items) {
            View control = createControl(item);
            // A type without a control gets no label either.
            if (control == null) {
                continue;
            }
            // A null mode counts as read-only.
            boolean writable = item.getMode() != null && item.getMode().contains("w");
            control.setEnabled(writable);
            // Disabling a RadioGroup does not disable its child buttons in Android, so each child
            // is disabled as well.
            if (control instanceof RadioGroup) {
                for (int i = 0; i < ((RadioGroup) control).getChildCount(); i++) {
                    ((RadioGroup) control).getChildAt(i).setEnabled(writable);
                }
            }
            control.setTag(item.getId());
            TextView label = new TextView(this);
            label.setText(labelOf(item));
            llDps.addView(label);
            llDps.addView(control);
            points.put(item.getId(), item);
            controls.put(item.getId(), control);
            labels.put(item.getId(), label);
        }
        // This runs before mDevice exists. It works only because showValue sets showing, so any
        // listener it triggers calls publish, which returns before it touches mDevice.
        showValues(bean.getDps());

        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        // The listener is registered last, after every control is in the maps that showValues
        // reads.
        mDevice.registerDevListener(iDevListener);
    }

    /** One plain control fitting the point's type; null for types without one (e.g. raw). */
    private View createControl(SchemaBean item) {
        // A null type becomes "", which falls through to default and yields no control.
        String type = item.getSchemaType() == null ? "" : item.getSchemaType();
        switch (type) {
            case "bool":
                Switch sw = new Switch(this);
                // This also fires when showValue sets the checked state; publish drops that call
                // because showing is true.
                sw.setOnCheckedChangeListener((b, checked) -> publish(item, checked));
                return sw;
            case "enum":
                RadioGroup group = new RadioGroup(this);
                // Each range entry becomes one button whose text is the value published. The
                // generated id lets the group check the button.
                for (String value : SchemaMapper.toEnumSchema(item.property).range) {
                    RadioButton rb = new RadioButton(this);
                    rb.setId(View.generateViewId());
                    rb.setText(value);
                    group.addView(rb);
                }
                group.setOnCheckedChangeListener((g, checkedId) -> {
                    // NO_ID comes when the group's check is cleared; nothing is published then.
                    if (checkedId != View.NO_ID) {
                        publish(item, ((RadioButton) g.findViewById(checkedId)).getText().toString());
                    }
                });
                return group;
            case "value":
                ValueSchemaBean value = SchemaMapper.toValueSchema(item.property);
                valueSchemas.put(item.getId(), value);
                // A step of 0 or less is treated as 1, which avoids dividing by zero. Example: min
                // 0, max 1000, step 10 gives setMax(100), and progress 37 stands for raw 370.
                int step = Math.max(value.step, 1);
                SeekBar sb = new SeekBar(this);
                // Integer division drops any remainder. With min 0, max 1005 and step 10, the top
                // position is 100, which is raw 1000.
                sb.setMax((value.max - value.min) / step);
                sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Runs for user drags and for setProgress from showValue alike. Example:
                        // min 10, step 5, progress 4 and scale 1 give raw 30, shown as "3.0".
                        labels.get(item.getId()).setText(labelOf(item) + ": " + format(value.min + progress * step, value.scale));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Published once, when the finger is lifted.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Sends the raw integer, not the scaled number shown in the label.
                        publish(item, value.min + seekBar.getProgress() * step);
                    }
                });
                return sb;
            case "string":
                EditText et = new EditText(this);
                et.setSingleLine(true);
                et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // maxlen is read from the property JSON; when it is absent getIntValue gives 0 and
                // no length limit is set.
                int maxlen = JSONObject.parseObject(item.property).getIntValue("maxlen");
                if (maxlen > 0) {
                    et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlen)});
                }
                // Publishes only on the Done action; returning false leaves the default handling
                // of that action in place.
                et.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        publish(item, v.getText().toString());
                    }
                    return false;
                });
                return et;
            default:
                return null;
        }
    }

    /**
     * Does not change the shown value itself. On success the device's report updates the control;
     * on error the cached value is put back. For example, switching dp "1" on sends {"1":true}.
     */
    private void publish(SchemaBean item, Object value) {
        // Drops calls from listeners while showValue writes device values, which would otherwise
        // send reports straight back to the device as commands.
        if (showing) {
            return;
        }
        Map<String, Object> dps = new HashMap<>();
        dps.put(item.getId(), value);
        mDevice.publishDps(JSONObject.toJSONString(dps), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(DeviceMgtControlActivity.this, error, Toast.LENGTH_LONG).show();
                // Back to what the device holds.
                DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
                if (bean != null && bean.getDps() != null) {
                    // Goes through showValue, which sets showing, so putting the old value back
                    // does not publish again.
                    showValue(item.getId(), bean.getDps().get(item.getId()));
                }
            }

            @Override
            public void onSuccess() {
                // The device reports the new value, and the listener shows it.
            }
        });
    }

    /**
     * A null map leaves every control unchanged.
     */
    private void showValues(Map<String, Object> dps) {
        if (dps != null) {
            for (Map.Entry<String, Object> entry : dps.entrySet()) {
                showValue(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Values may arrive as Boolean, String or Number, from the cached bean or from parsed JSON, so
     * each branch reads them through toString or Number.
     */
    private void showValue(String dpId, Object value) {
        View control = controls.get(dpId);
        // Unknown dp ids and null values leave the control as it is.
        if (control == null || value == null) {
            return;
        }
        // The finally block resets showing even when parsing throws, so later user changes still
        // publish.
        showing = true;
        try {
            if (control instanceof Switch) {
                ((Switch) control).setChecked(Boolean.parseBoolean(value.toString()));
            } else if (control instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) control;
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    // Matching is by button text; a value outside the range leaves the current
                    // check unchanged.
                    if (rb.getText().toString().equals(value.toString())) {
                        group.check(rb.getId());
                    }
                }
            } else if (control instanceof SeekBar) {
                ValueSchemaBean schema = valueSchemas.get(dpId);
                // Accepts a Number or text holding an integer; other text throws
                // NumberFormatException here.
                int n = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
                ((SeekBar) control).setProgress((n - schema.min) / Math.max(schema.step, 1));
                // Example: min 0, step 10 and a reported 370 give progress 37, and with scale 1
                // the label ends in "37.0".
                labels.get(dpId).setText(labelOf(points.get(dpId)) + ": " + format(n, schema.scale));
            } else if (control instanceof EditText) {
                ((EditText) control).setText(value.toString());
            }
        } finally {
            showing = false;
        }
    }

    private void showOnline(boolean online) {
        tvStatus.setText(online ? R.string.device_mgt_online : R.string.device_mgt_offline);
    }

    /**
     * The label falls back from name to code to dp id; an empty name counts as missing.
     */
    private static String labelOf(SchemaBean item) {
        if (item.getName() != null && !item.getName().isEmpty()) {
            return item.getName();
        }
        return item.getCode() != null ? item.getCode() : item.getId();
    }

    /** A value point's number as shown: the raw integer divided by 10^scale. */
    static String format(int raw, int scale) {
        // With scale 2, raw 1234 gives "12.34"; a scale of 0 or less shows the raw number as it
        // is. toPlainString avoids exponent notation.
        return scale <= 0 ? String.valueOf(raw) : BigDecimal.valueOf(raw, scale).toPlainString();
    }

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dpStr) {
            if (deviceId.equals(devId)) {
                // The JSON text is parsed into a map of dp id to value, and only the controls for
                // those ids are updated.
                showValues(JSONObject.parseObject(dpStr));
            }
        }

        @Override
        public void onRemoved(String devId) {
            // Closes the screen when the removal callback arrives.
            finish();
        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
            if (deviceId.equals(devId)) {
                showOnline(online);
            }
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
        }

        @Override
        public void onDevInfoUpdate(String devId) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice is null when onCreate returned early, so there is nothing to release.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }
}
