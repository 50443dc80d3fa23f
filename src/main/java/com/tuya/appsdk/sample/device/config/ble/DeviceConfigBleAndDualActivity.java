/*
 * Lists nearby BLE devices found by a one-minute scan that starts in onCreate and stops in
 * onDestroy. Each scan result is added to the adapter's list unless a device with the same UUID is
 * already in it. Tapping a row sends the bean's type, UUID, address and MAC, plus whether Wi-Fi is
 * on, to the pairing screen. onActivityResult then reads the "key_r" extra to go on to renaming or
 * to close. The pairing and rename screens are both started with the same request code, so their
 * replies are told apart only by their extras.
 */
package com.tuya.appsdk.sample.device.config.ble;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.config.R;
import com.tuya.smart.android.ble.api.BleScanResponse;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;

/**
 * Add-device screen: scans for nearby BLE (single and dual mode) devices and lists them. A tap
 * opens Wi-Fi pairing; a paired device goes on to rename and the usage guide. A "remove" from
 * there closes this screen too, back to Home.
 */
public class DeviceConfigBleAndDualActivity extends AppCompatActivity {
    /**
     * Scan length in milliseconds for startLeScan: 60 × 1000 = 60 000 ms, one minute.
     */
    private static final int SCAN_TIMEOUT = 60 * 1000;
    /**
     * Used for both the pairing and the rename screen, and onActivityResult does not check it, so
     * either screen's reply is handled the same way.
     */
    private static final int REQUEST_CODE = 3;

    /**
     * Shows how many devices have been found so far and is updated with each new result.
     */
    private TextView tv_ble_scan_tip;
    /**
     * Created with the activity, so the scan callback and the row clicks share one list from the
     * start.
     */
    private final BleDeviceAdapter adapter = new BleDeviceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_config_ble_and_dual);

        Toolbar toolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        tv_ble_scan_tip = findViewById(R.id.tv_ble_scan_tip);
        RecyclerView rvList = findViewById(R.id.rv_ble_devices);
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvList.setAdapter(adapter);

        TuyaHomeSdk.getBleOperator().startLeScan(SCAN_TIMEOUT, new BleScanResponse() {
            @Override
            public void onResult(ScanDeviceBean bean) {
                // A linear search by UUID drops repeat reports of a device already listed. With n
                // devices listed, each result costs up to n comparisons.
                for (ScanDeviceBean known : adapter.data) {
                    if (known.getUuid().equals(bean.getUuid())) {
                        return;
                    }
                }
                adapter.data.add(bean);
                // Only the new last row is inserted, so rows already shown are not rebound. For
                // example, with 2 devices listed the third goes to index 2 and the tip shows the
                // count 3.
                adapter.notifyItemInserted(adapter.data.size() - 1);
                tv_ble_scan_tip.setText(getString(R.string.device_config_ble_found, adapter.data.size()));
            }
        });
    }

    /**
     * Opens Wi-Fi pairing with the extras BleDeviceWifiPairActivity reads.
     */
    private void startWifiPair(ScanDeviceBean bean) {
        // The Wi-Fi service is taken from the application context. A null manager is sent as
        // "Wi-Fi off" rather than failing.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Intent intent = new Intent(this, BleDeviceWifiPairActivity.class);
        intent.putExtra("isWifiOpen", wifiManager != null && wifiManager.isWifiEnabled());
        intent.putExtra("device_type", bean.getDeviceType());
        intent.putExtra("uuid", bean.getUuid());
        intent.putExtra("address", bean.getAddress());
        intent.putExtra("mac", bean.getMac());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "back" (or no result) keeps this screen open for another device.
        String key = data == null ? null : data.getStringExtra("key_r");
        // "start_rename" also needs a device id; without one nothing happens and the list stays
        // open. Calling equals on the literal also copes with a null key.
        if ("start_rename".equals(key) && data.getStringExtra("deviceId") != null) {
            Intent intent = new Intent(this, BleDeviceConfigRename.class);
            intent.putExtra("deviceId", data.getStringExtra("deviceId"));
            // Because the rename screen uses the same request code, its "remove" reply comes back
            // here and closes this screen as well.
            startActivityForResult(intent, REQUEST_CODE);
        } else if ("remove".equals(key)) {
            // Only "remove" closes the screen; any other key leaves the list open for another
            // device.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan started in onCreate, even when its 60 seconds are not yet over.
        TuyaHomeSdk.getBleOperator().stopLeScan();
    }

    /**
     * The list is filled only by the scan callback and is read by binding and by row clicks.
     */
    private class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceAdapter.ViewHolder> {
        final ArrayList<ScanDeviceBean> data = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_config_ble_item, parent, false));
            // The position is read when the row is clicked, not when the holder is created,
            // because one holder is reused for different rows.
            holder.itemView.setOnClickListener(v -> startWifiPair(data.get(holder.getAdapterPosition())));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ScanDeviceBean bean = data.get(position);
            holder.tvName.setText(bean.getName());
            holder.tvAddress.setText(bean.getAddress());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final TextView tvAddress;

            ViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_ble_name);
                tvAddress = view.findViewById(R.id.tv_ble_address);
            }
        }
    }
}
