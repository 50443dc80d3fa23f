/*
 * Shows the devices of the current home in a list, in one of two modes picked by the "type" extra:
 * every device, or only Zigbee gateways. Each resume fetches the home's details and fills the
 * adapter. In the full-device mode it also registers a status listener per device, asks the BLE
 * manager to connect Bluetooth devices, and starts a mesh client with a mesh listener. Those
 * registrations are kept in devices and mesh so that onPause can release them, and the next resume
 * then builds a fresh set. Listener callbacks update online flags in the adapter's own list and
 * refresh the rows.
 */
package com.tuya.appsdk.sample.device.mgt.list.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.list.adapter.DeviceMgtAdapter;
import com.tuya.appsdk.sample.device.mgt.list.tag.DeviceListTypePage;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.android.ble.builder.BleConnectBuilder;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.SigMesh;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 设备管理 - 设备列表
 */
public class DeviceMgtListActivity extends AppCompatActivity {
    public DeviceMgtAdapter adapter;
    /**
     * List mode taken from the launching intent, 0 when the extra is absent; it is handed to the
     * adapter with the data, where it picks the screen a tap opens.
     */
    int type;
    /** The instances holding this screen's listeners: registered on resume, released on pause. */
    private final List<ITuyaDevice> devices = new ArrayList<>();
    /**
     * Mesh instance whose listener is currently registered; it stays null while none is, which
     * onPause checks before releasing it.
     */
    private SigMesh mesh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_list);
        type = getIntent().getIntExtra("type", 0);

        Toolbar topAppBar = findViewById(R.id.topAppBar);
        setSupportActionBar(topAppBar);
        topAppBar.setNavigationOnClickListener(v -> finish());
        // Any type other than the normal list gets the gateway title.
        setTitle(type == DeviceListTypePage.NORMAL_DEVICE_LIST ? getString(R.string.device_mgt_list) : getString(R.string.device_zb_gateway_list));


        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with an empty list; rows appear only after the home fetch in onResume
        // returns.
        adapter = new DeviceMgtAdapter();
        rvList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onCreate, so the list and all listeners are
        // rebuilt after returning from another screen; the cleanup in onPause must stay paired
        // with this.
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                if (type == DeviceListTypePage.NORMAL_DEVICE_LIST) {
                    dealNormalDevice(bean);
                } else {            // ZigBee gateways
                    dealZigbeeDevice(bean);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On failure the list keeps whatever data the previous successful load left in the
                // adapter.
                Toast.makeText(DeviceMgtListActivity.this, "Activate error-->" + errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases each device listener registered in dealNormalDevice; clearing the list
        // afterwards stops a later pause from unregistering the same instances again.
        for (ITuyaDevice device : devices) {
            device.unRegisterDevListener();
        }
        devices.clear();
        // Mesh is set only when the home had a mesh network, hence the null check.
        if (mesh != null) {
            mesh.unRegisterMeshDevListener();
            mesh = null;
        }
    }

    void dealNormalDevice(HomeBean bean) {
        // Cast to ArrayList because the adapter's setData takes that type.
        ArrayList<DeviceBean> deviceList = (ArrayList<DeviceBean>) bean.getDeviceList();
        // A null or empty device list skips registration but still reaches setData below; a null
        // list then shows zero rows through getItemCount.
        if (deviceList != null && deviceList.size() > 0) {

            List<BleConnectBuilder> ble = new ArrayList<>();           // BLE devices for persistent connection

            for (DeviceBean deviceBean : deviceList) {

                // Register the device status change listener; onPause unregisters it
                ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceBean.getDevId());
                device.registerDevListener(iDevListener);
                devices.add(device);

                // Bluetooth devices are gathered so they can be handed to the BLE manager in a
                // single call after the loop.
                if (deviceBean.isBluetooth()) {

                    //TODO：BLE Connection
                    BleConnectBuilder bleConnectBuilder = new BleConnectBuilder();
                    bleConnectBuilder.setDevId(deviceBean.devId);
                    ble.add(bleConnectBuilder);

                }
            }

            // Skips the connect call when no device in the home is Bluetooth.
            if (ble.size() > 0) {
                TuyaHomeSdk.getBleManager().connectBleDevice(ble);
            }

        }


        // Only the first mesh of the home gets a listener and a started client.
        if (bean.getSigMeshList() != null && bean.getSigMeshList().size() > 0) {

            // Mesh: updates of all Mesh devices in the family; onPause unregisters it
            mesh = TuyaHomeSdk.newSigMeshDeviceInstance(bean.getSigMeshList().get(0).getMeshId());
            mesh.registerMeshDevListener(iMeshDevListener);
            // The client is started with the first mesh from the SDK's shared mesh instance, not
            // with the one read from the home bean.
            TuyaHomeSdk.getTuyaSigMeshClient().startClient(TuyaHomeSdk.getSigMeshInstance().getSigMeshList().get(0));

        }


        // setData keeps this list by reference, so the listener callbacks below change these same
        // beans.
        adapter.setData(deviceList, type);
        adapter.notifyDataSetChanged();
    }

    void dealZigbeeDevice(HomeBean bean) {
        // A null bean or device list becomes an empty list, so the stream below never sees null.
        ArrayList<DeviceBean> deviceList = (ArrayList<DeviceBean>) ((bean != null && bean.getDeviceList() != null) ? bean.getDeviceList() : new ArrayList<DeviceBean>());
        // Keep only Zigbee gateways
        deviceList = deviceList
                .stream()

                .filter(deviceBean -> {
                    return deviceBean.isZigBeeWifi();
                })
                .collect(Collectors.toCollection(ArrayList<DeviceBean>::new));

        // Gateway mode registers no listeners, so the online states shown are those from the
        // fetch.
        adapter.setData(deviceList, type);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设备状态回调
     */
    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onStatusChanged(String devId, boolean online) {
            // Finds the bean with the matching id and changes its online flag only when it
            // differs, so a repeated identical event causes no redraw. Example: a device shown
            // offline reports online=true, its flag is set to true and the whole list is
            // refreshed.
            if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                adapter.getData().forEach(deviceBean -> {
                    if (devId != null && devId.equals(deviceBean.getDevId())
                            && deviceBean.getIsOnline() != online) {
                        deviceBean.setIsOnline(online);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        // The other device events are ignored by this screen.
        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {

        }

        @Override
        public void onDevInfoUpdate(String devId) {

        }

        @Override
        public void onRemoved(String devId) {

        }

        @Override
        public void onDpUpdate(String devId, String dpStr) {

        }

    };

    /**
     * 设备变化回调（MESH 设备）
     */
    IMeshDevListener iMeshDevListener = new IMeshDevListener() {
        @Override
        public void onStatusChanged(List<String> devIds, List<String> meshIds, String status) {
            // Refreshes the whole list without changing any bean, so rows show the online flags
            // the beans already hold.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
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

        @Override
        public void onDpUpdate(String devId, String dpStr, boolean hasRead) {
        }

        @Override
        public void onRawDataUpdate(byte[] bytes) {

        }
    };

}
