/*
 * Lets the user choose a camera device for running an auto-test. It is started through go with a
 * command type and id, picks the home to read devices from (the stored family id or else the first
 * home), loads that home from the SDK cache or the network, keeps only devices of category "sp"
 * and lists them. Tapping a device forwards the type, id and its device id to the execute screen.
 * A full-page loading view covers the wait and is hidden after listing, on an empty home list and
 * on errors.
 */
package com.tuya.smart.ipc.camera.autotesting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.ipc.camera.autotest.R;
import com.tuya.smart.ipc.camera.autotesting.base.BaseActivity;
import com.tuya.smart.ipc.camera.autotesting.delegate.DeviceItemDelegate;
import com.drakeet.multitype.MultiTypeAdapter;
import com.tuya.smart.ipc.camera.autotesting.utils.FamilyUtils;
import com.tuya.smart.ipc.camera.autotesting.utils.ProgressUtils;
import com.tuya.smart.ipc.camera.autotesting.utils.ToastUtil;
import com.tuya.smart.ipc.camera.autotesting.utils.TopMarginDecoration;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Iterator;
import java.util.List;

public class AutoCameraTestingChoiceDeviceActivity extends BaseActivity implements DeviceItemDelegate.ClickCallback {

    private RecyclerView mDeviceRecycleView;
    private MultiTypeAdapter adapter;
    private int type;
    private String id;

    /**
     * Stores the command under "execute_type" and the id under "execute_id"; initData reads the
     * same keys back.
     */
    public static void go(Context context, int command, String id) {
        Intent intent = new Intent(context, AutoCameraTestingChoiceDeviceActivity.class);
        intent.putExtra("execute_type", command);
        intent.putExtra("execute_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_camera_testing_choice_device);
        initToolbar();
        // initView must run before initAdapter, which sets the adapter on the RecyclerView found
        // there, and initAdapter before initData, whose callbacks fill that adapter.
        initView();
        initAdapter();
        initData();
    }

    private void initAdapter() {
        adapter = new MultiTypeAdapter();
        DeviceItemDelegate deviceItemDelegate = new DeviceItemDelegate(this);
        // The delegate receives this activity as its ClickCallback, so a tapped row reaches
        // onClick.
        adapter.register(DeviceBean.class, deviceItemDelegate);
        mDeviceRecycleView.setAdapter(adapter);
        mDeviceRecycleView.addItemDecoration(new TopMarginDecoration());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setToolBarTitle(getPageName());
        setDisplayHomeAsUpEnabled(R.drawable.autotest_icon_back, null);
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("execute_type", -1);
        id = intent.getStringExtra("execute_id");
        // -1 is the default when the type extra is absent; a missing type or an empty id shows an
        // error toast and closes the screen before any loading starts.
        if (type == -1 || TextUtils.isEmpty(id)) {
            ToastUtil.shortToast(this, R.string.illegal_argument);
            finish();
            return;
        }
        ProgressUtils.showLoadingViewFullPage(this);
        long familyId = FamilyUtils.getFamilyId();
        // Zero means no stored family, so the first home in the list is used; with no home the list
        // stays empty.
        if (familyId == 0) {
            //默认获取第一个家庭
            TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
                @Override
                public void onSuccess(List<HomeBean> homeBeans) {
                    if (homeBeans.isEmpty()) {
                        ProgressUtils.hideLoadingViewFullPage();
                        return;
                    }
                    HomeBean bean = homeBeans.get(0);
                    handleHomeBean(bean.getHomeId());
                }

                @Override
                public void onError(String errorCode, String error) {
                    ProgressUtils.hideLoadingViewFullPage();
                    Toast.makeText(AutoCameraTestingChoiceDeviceActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            handleHomeBean(familyId);
        }

    }

    private void handleHomeBean(long familyId) {
        // Uses the home already held by the SDK data cache when present, and only otherwise
        // fetches the home detail by id.
        HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(familyId);
        if (null != homeBean) {
            showCameras(homeBean);
        } else {
            TuyaHomeSdk.newHomeInstance(familyId).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    showCameras(bean);
                }

                @Override
                public void onError(String errorCode, String error) {
                    // This failure hides the loading view without a message, unlike the home-list
                    // error, which also shows a toast.
                    ProgressUtils.hideLoadingViewFullPage();
                }
            });
        }

    }

    private void showCameras(HomeBean bean) {
        if (null != bean) {
            List<DeviceBean> result = bean.getDeviceList();
            // An explicit Iterator lets non-"sp" devices be removed while walking the list; a home
            // with one "sp" camera and one other device leaves a single row.
            Iterator<DeviceBean> iterator = result.iterator();
            while (iterator.hasNext()) {
                DeviceBean next = iterator.next();
                if (!"sp".equals(next.getProductBean().getCategory())) {
                    iterator.remove();
                }
            }
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
            ProgressUtils.hideLoadingViewFullPage();
        }
    }

    private void initView() {
        mDeviceRecycleView = findViewById(R.id.auto_testing_device_rv);
        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(this);
        linearLayoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mDeviceRecycleView.setLayoutManager(linearLayoutManage);
    }

    @Override
    public String getPageName() {
        return getString(R.string.camera_auto_choose_device);
    }

    @Override
    public void onClick(DeviceBean bean) {
        // Passes the type and id received through go together with the tapped device's devId.
        AutoCameraTestingExecuteActivity.go(this, type, id, bean.devId);
    }
}
