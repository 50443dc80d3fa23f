/*
 * Shows the current home's devices and keeps their state live. On creation it makes sure a current
 * home exists, either the account's first home or a newly created one placed by a stored login
 * country. It also registers network and Bluetooth receivers that toggle warning banners, and sets
 * up pull-to-refresh. checkDevice is the central path: it sets the network banner, fetches the
 * home detail, attaches a device listener once per device id, asks the SDK to connect Bluetooth
 * devices, starts a SIG mesh client and hands the list to the adapter. onDestroy releases the
 * receivers and the listeners gathered along the way.
 */
package com.tuya.appsdk.sample.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.device.config.ble.DeviceConfigBleAndDualActivity;
import com.tuya.appsdk.sample.device.mgt.list.adapter.DeviceMgtAdapter;
import com.tuya.appsdk.sample.device.mgt.list.tag.DeviceListTypePage;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.android.ble.builder.BleConnectBuilder;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.SigMesh;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FragmentHomeDevice extends Fragment {
    private Context mContext;
    /**
     * Set to NORMAL_DEVICE_LIST in onCreateView before init runs; checkDevice's success callback
     * updates the list only when type has this value.
     */
    int type;
    private TextView fragmentTextView;
    public FragmentHomeDevice() {
    }

    public FragmentHomeDevice(String text) {
        fragmentText = text;
    }

    private String fragmentText;
    Button btn_add_device;
    /**
     * Bound to the main looper so the delayed runnable that stops the refresh spinner touches
     * views on the UI thread.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper());
    TextView tv_ble_state_off_tip;
    private SwipeRefreshLayout   swipeRefreshLayout;
   public DeviceMgtAdapter adapter;
    LinearLayout ll_no_device_connection;
    LinearLayout ll_no_network_connection;
    /**
     * Device ids that already carry iDevListener; isListenerRegistered scans this list so repeated
     * checkDevice calls (resume, refresh) do not register a device twice. It grows in step with
     * registerDevList.
     */
    public ArrayList<String> registerDevidList = new ArrayList<>();
    /** The instances holding this page's listeners, released in onDestroy. */
    private final List<ITuyaDevice> registerDevList = new ArrayList<>();
    /**
     * Holds the mesh instance created by the latest checkDevice that found a SIG mesh; onDestroy
     * unregisters the listener on this instance.
     */
    private SigMesh mesh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_device, container, false);
        mContext = view.getContext();
        type = DeviceListTypePage.NORMAL_DEVICE_LIST;
        init(view);
        return view;
    }

    private void init(View v) {
        ll_no_device_connection = v.findViewById(R.id.ll_no_device_connection);
        ll_no_network_connection = v.findViewById(R.id.ll_no_network_connection);
       btn_add_device = v.findViewById(R.id.btn_add_device);
       btn_add_device.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(mContext, DeviceConfigBleAndDualActivity.class);
               startActivity(intent);
           }
       });

        // 没有当前家庭时，取第一个家庭或按登录国家新建一个
        if (HomeModel.getCurrentHome(v.getContext()) == 0) {
            // Only runs when the stored current home is 0, meaning none is set. The answer arrives
            // asynchronously, so the adapter setup further down may still see 0 and take the
            // delayed path.
            TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
                @Override
                public void onSuccess(List<HomeBean> list) {
                    // When the account already has homes, the first one in the returned list
                    // becomes current and nothing is created.
                    if (list.size() > 0) {
                        HomeBean homeBean = list.get(0);
                        TuyaHomeSdk.newHomeInstance(homeBean.getHomeId());
                        HomeModel.INSTANCE.setCurrentHome(v.getContext(), homeBean.getHomeId());
                    } else {
                        // Defaults before the country check; the else branch below assigns the
                        // same values again.
                        double lon = 120.52;
                        double lat = 30.4;
                        String homeName = "Shanghai";
                        // readCountry falls back to "US", so without a stored country the new home
                        // gets the New York values (74.00, 40.43). A stored "CN", for example,
                        // takes the else branch and gets Shanghai (120.52, 30.4).
                        String country = readCountry();
                        if (country.equals("US")) {
                            lon = 74.00;
                            lat = 40.43;
                            homeName = "NewYork";
                        } else {
                            lon = 120.52;
                            lat = 30.4;
                            homeName = "Shanghai";
                        }
                        // Creates a home named "family" with the chosen coordinates, the city
                        // string as its location name and an empty room list; the new id is then
                        // stored as current.
                        TuyaHomeSdk.getHomeManagerInstance().createHome("family", lon,
                                lat, homeName, new ArrayList<>(), new ITuyaHomeResultCallback() {
                                    @Override
                                    public void onSuccess(HomeBean bean) {
                                        TuyaHomeSdk.newHomeInstance(bean.getHomeId());
                                        HomeModel.INSTANCE.setCurrentHome(v.getContext(), bean.getHomeId());
                                    }

                                    @Override
                                    public void onError(String errorCode, String errorMsg) {
                                        Toast.makeText(mContext, "Create Home error->" + errorMsg,Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(mContext,"Load Home error->" + errorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
       
        tv_ble_state_off_tip = v.findViewById(R.id.tv_ble_state_off_tip);
        // getDefaultAdapter returns null on hardware without Bluetooth, and that case shows the
        // off tip too, just like a disabled adapter.
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if(blueadapter != null) {
            if(blueadapter.isEnabled()) { //蓝牙开
                // INVISIBLE rather than GONE, so the tip keeps its space and the layout does not
                // shift when Bluetooth toggles.
                tv_ble_state_off_tip.setVisibility(View.INVISIBLE);
            } else {
                tv_ble_state_off_tip.setVisibility(View.VISIBLE);
            }
        } else {
            tv_ble_state_off_tip.setVisibility(View.VISIBLE);
        }
        // 网络监听广播
        registerNetworkBroadcast();
        // 蓝牙监听广播
        registerBluetoothBroadcast();

        // 设置刷新进度条颜色
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_header);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.btn_sel));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is forced on and then cleared after a fixed 1000 ms, whether or not
                // getHomeDetail has returned by then.
                swipeRefreshLayout.setRefreshing(true);
                ll_no_device_connection.setVisibility(View.GONE);
                // The adapter is null until a home is known; checkDevice's success callback writes
                // to the adapter, so refresh skips the fetch until then.
                if(adapter != null) {
                   checkDevice();
                }
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });



        // A home is already stored, so the list is built and filled right away.
        if(HomeModel.getCurrentHome(v.getContext()) != 0) {
            RecyclerView rvList = v.findViewById(R.id.rvList);
            rvList.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
            adapter = new DeviceMgtAdapter();
            rvList.setAdapter(adapter);
            checkDevice();

        }
        // When no home was stored, the asynchronous query or creation is given 2000 ms before the
        // list is built. If the id is still 0 then, checkDevice only sets the banners and returns,
        // and the list fills on a later resume or refresh.
        if(adapter == null) {
            // A Handler with no looper argument binds to the calling thread's looper, which here
            // is the main thread running init.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView rvList = v.findViewById(R.id.rvList);
                    rvList.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
                    adapter = new DeviceMgtAdapter();
                    rvList.setAdapter(adapter);
                    checkDevice();
                }
            }, 2000);
        }
    }

    private void registerNetworkBroadcast() {
        IntentFilter filter = new IntentFilter();
        // This action string is the connectivity-change broadcast; the receiver is registered on
        // the activity, so onDestroy must unregister it from the activity.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(connectionReceiver, filter);
    }

    private void registerBluetoothBroadcast() {
        IntentFilter stateChangeFilter =new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The banner shows only when neither mobile nor Wi-Fi reports connected; a null
            // NetworkInfo for either type counts as disconnected.
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // 检查移动网络和WiFi的连接状态
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                // 网络均已断开
               ll_no_network_connection.setVisibility(View.VISIBLE);
            } else {
                // 至少一个网络已连接
                ll_no_network_connection.setVisibility(View.GONE);
            }

        }
    };
  private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          // A missing extra yields ERROR and lands in default; the turning-on and turning-off
          // states are ignored as well, so the tip changes only on a fully on or fully off state.
          int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
          switch (blueState) {
              case BluetoothAdapter.STATE_TURNING_ON: // 蓝牙正在打开
                  break;
              case BluetoothAdapter.STATE_ON: // 蓝牙已经打开
                  tv_ble_state_off_tip.setVisibility(View.INVISIBLE);
                  break;
              case BluetoothAdapter.STATE_TURNING_OFF: // 蓝牙正在关闭
                  break;
              case BluetoothAdapter.STATE_OFF: // 蓝牙已经关闭
                  tv_ble_state_off_tip.setVisibility(View.VISIBLE);
                  break;
              default:
                  break;
          }
      }
  };
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the page returns to the foreground; devices whose ids are
        // already recorded keep their listener and are not registered again.
        checkDevice();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations made in init and when the devices load.
        getActivity().unregisterReceiver(connectionReceiver);
        getActivity().unregisterReceiver(stateChangeReceiver);
        // Each device instance that received iDevListener in checkDevice has it removed here.
        for (ITuyaDevice device : registerDevList) {
            device.unRegisterDevListener();
        }
        if (mesh != null) {
            mesh.unRegisterMeshDevListener();
        }
    }
 /**
  * Reports whether the active network is available, not whether it is connected; a null context or
  * no active network gives false.
  */
 public boolean isNetworkConnected(Context context) {
  if (context != null) {
   ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
   if (mNetworkInfo != null) {
    return mNetworkInfo.isAvailable();
   }
  }
  return false;
 }
    private void checkDevice() {
        // Both branches hide the no-device banner; only the success callback shows it again, when
        // the home has an empty device list.
        if(isNetworkConnected(mContext)) {
            ll_no_device_connection.setVisibility(View.GONE);
            ll_no_network_connection.setVisibility(View.GONE);
        } else {
            ll_no_device_connection.setVisibility(View.GONE);
            ll_no_network_connection.setVisibility(View.VISIBLE);
        }

        // With no current home there is nothing to fetch, so only the banners above are updated.
        if(HomeModel.getCurrentHome(mContext) == 0) {
            return;
        }
        // Asynchronous; both callbacks change views and the adapter after this method has already
        // returned.
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(mContext)).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                if(type == DeviceListTypePage.NORMAL_DEVICE_LIST) {
                    // The raw cast expects the SDK to return an ArrayList; any other List type
                    // would throw ClassCastException here.
                    ArrayList<DeviceBean> homeDeviceLists = (ArrayList) bean.getDeviceList();
                    if (homeDeviceLists != null && homeDeviceLists.size() > 0) {
                        ll_no_device_connection.setVisibility(View.GONE);
                        ll_no_network_connection.setVisibility(View.GONE);
                        List<BleConnectBuilder> bleConnectBuilderList = new ArrayList<>();
                        for (DeviceBean deviceBean : homeDeviceLists) {
                            // Registers each device id at most once per fragment instance, and
                            // records both the instance and its id so onDestroy can release it.
                            if(!isListenerRegistered(deviceBean.devId)) {
                                ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceBean.devId);
                                device.registerDevListener(iDevListener);
                                registerDevList.add(device);
                                registerDevidList.add(deviceBean.devId);
                            }
                            // 蓝牙
                        if(deviceBean.isBluetooth()){
                            // Every Bluetooth device gets a connect request on each checkDevice,
                            // including devices whose listener was already registered.
                            BleConnectBuilder bleConnectBuilder = new BleConnectBuilder();
                            bleConnectBuilder.setDevId(deviceBean.devId);
                            bleConnectBuilderList.add(bleConnectBuilder);
                        }
                        }
                        // All Bluetooth devices go to the SDK in one batched connect call, which
                        // is skipped when the home has none.
                        if(bleConnectBuilderList.size() > 0) {
                            TuyaHomeSdk.getBleManager().connectBleDevice(bleConnectBuilderList);
                        }
                    }
                    // Shows the banner only for an empty list; a null list leaves it as it is, and
                    // the list is still passed to setData below.
                    if(homeDeviceLists != null && homeDeviceLists.size() == 0) {
                       ll_no_device_connection.setVisibility(View.VISIBLE);
                    }
                    // Only the home's first SIG mesh is used. The client start reads the first
                    // mesh from the SDK-wide SIG mesh instance list, not from this home bean.
                    if(bean.getSigMeshList() != null && bean.getSigMeshList().size() > 0){
                        mesh = TuyaHomeSdk.newSigMeshDeviceInstance(bean.getSigMeshList().get(0).getMeshId());
                        mesh.registerMeshDevListener(iMeshDevListener);
                        TuyaHomeSdk.getTuyaSigMeshClient().startClient(TuyaHomeSdk.getSigMeshInstance().getSigMeshList().get(0));
                    }
                    // The adapter is dereferenced without a null check, so this path expects the
                    // list to have been set up in init.
                    adapter.setData(homeDeviceLists, type);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // An error while online is shown as the no-network banner; when offline, the top
                // of checkDevice has already shown it.
                if(isNetworkConnected(mContext)) {
                    ll_no_device_connection.setVisibility(View.GONE);
                    ll_no_network_connection.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Linear scan by equals, so a home with n devices costs up to n comparisons per device on each
     * checkDevice; for example, 50 devices means up to 2,500 comparisons.
     */
    private boolean isListenerRegistered(String devid) {
        boolean isregister = false;
        for(int i = 0; i < registerDevidList.size(); i++) {
            if(registerDevidList.get(i).equals(devid)) {
                isregister = true;
                break;
            }
        }
        return  isregister;
    }
    /**
     * Only status changes are handled, by redrawing the whole list; the other mesh callbacks are
     * empty.
     */
    IMeshDevListener iMeshDevListener = new IMeshDevListener() {
        @Override
        public void onStatusChanged(List<String> meshIds, List<String> opMeshIds, String status) {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNetworkStatusChanged(String meshId, boolean status) {

        }

        @Override
        public void onDevInfoUpdate(String meshId) {

        }

        @Override
        public void onDpUpdate(String meshId, String dpStr, boolean opMeshId) {

        }

        @Override
        public void onRemoved(String meshId) {

        }

        @Override
        public void onRawDataUpdate(byte[] bytes) {

        }
    };
    IDevListener iDevListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dpStr) {

        }

        @Override
        public void onRemoved(String devId) {

        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
            // Updates the matching bean's online flag in place inside the adapter's own data, then
            // redraws; the adapter is notified once for each match.
            if(adapter != null && adapter.data != null) {
                if(adapter.data.size() > 0) {
                    for (DeviceBean deviceBean : adapter.data) {
                        if(deviceBean.devId.equals(devId)) {
                            deviceBean.setIsOnline(online);
                            adapter.notifyDataSetChanged();
                        }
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
    };


    /**
     * Returns the first line of login_country.txt in the app's files directory. A missing file, a
     * read error, an empty file (readLine gives null) or an empty first line all give "US"; a file
     * holding "CN" gives "CN".
     */
    private String readCountry() {
        String country = "US";
        File file = new File(getActivity().getFilesDir(), "login_country.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            country = reader.readLine();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (country == null || country.isEmpty()) {
            country = "US";
        }
        return country;
    }
}
