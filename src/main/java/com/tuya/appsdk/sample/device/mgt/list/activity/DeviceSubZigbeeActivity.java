/*
 * Lists the sub-devices of the gateway named by the "deviceId" extra. onCreate sets up the views
 * and a DeviceMgtAdapter. Each onResume fetches the gateway's sub-device list and hands a copy of
 * it to the adapter under the SUB_DEVICE_LIST type, showing the empty text when the list is empty.
 */
package com.tuya.appsdk.sample.device.mgt.list.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.list.adapter.DeviceMgtAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理 - Zigbee 网关的子设备列表
 */
public class DeviceSubZigbeeActivity extends AppCompatActivity {
    /** Adapter type whose rows open the generic control screen. */
    public static final int SUB_DEVICE_LIST = 3;

    /**
     * Filled on each successful fetch in onResume.
     */
    public DeviceMgtAdapter adapter;
    /**
     * Taken from the "deviceId" extra and used for every sub-device fetch.
     */
    private String gatewayId;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_list);
        gatewayId = getIntent().getStringExtra("deviceId");

        Toolbar topAppBar = findViewById(R.id.topAppBar);
        setSupportActionBar(topAppBar);
        topAppBar.setNavigationOnClickListener(v -> finish());
        setTitle(R.string.device_mgt_sub_device_list);

        tvEmpty = findViewById(R.id.tvEmpty);
        tvEmpty.setText(R.string.device_mgt_sub_device_empty);
        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new DeviceMgtAdapter();
        rvList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so states changed on the control screen show on return.
        TuyaHomeSdk.newGatewayInstance(gatewayId).getSubDevList(new ITuyaResultCallback<List<DeviceBean>>() {
            @Override
            public void onSuccess(List<DeviceBean> result) {
                // A null result becomes an empty list. The copy gives the adapter a list of its
                // own.
                ArrayList<DeviceBean> list = result == null ? new ArrayList<>() : new ArrayList<>(result);
                tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                // The type is passed again on every refresh together with the new list.
                adapter.setData(list, SUB_DEVICE_LIST);
                // The whole list is redrawn after the data is replaced.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error, the list from the last successful fetch stays on screen.
                Toast.makeText(DeviceSubZigbeeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
