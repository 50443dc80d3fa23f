/*
 * Drives a device's color-mode screen with three buttons (static, breath, marquee), each backed by
 * a child fragment that is created on first use and hosted in one frame. On creation it reads the
 * device's cached value for data point 105 and replays a click on the matching button with
 * publishing suppressed, so the screen mirrors the device. Later user clicks take the same onClick
 * path: it swaps the visible child, marks only that child as reading, and publishes the chosen
 * mode string to data point 105. The isRead_105 flag and ll_cur are shared by init, onClick and
 * reShowFragment to tell a replayed click from a user one.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentModelColor extends Fragment implements View.OnClickListener {

    /**
     * Each child stays null until its button is first clicked, after which it is only hidden or
     * shown, so every helper below null-checks it.
     */
    FragmentModelColorStatic fragmentModelColorStatic;
    FragmentModelColorGradient fragmentModelColorGradient;
    FragmentModelColorBreath fragmentModelColorBreath;
    FragmentModelColorMarquee fragmentModelColorMarquee;

    private Context mContext;
    LinearLayout ll_static, ll_breath, ll_marquee, ll_cur;
    private FragmentManager mFragmentManager;
    ITuyaDevice mDevice;
    SchemaBean schemaBean_105;
    private String fragmentText;

    /**
     * These are indices into colorDpPropertyList, not DP values; for example COLOR_BREATH 1 picks
     * "Breath" from the split list.
     */
    final int COLOR_STATIC = 0;
    final int COLOR_GRADIENT = 3;
    final int COLOR_BREATH = 1;
    final int COLOR_MARQUEE = 2;

    /**
     * 颜色模式部分Dp的可能值
     * Static , Gradient, Breath, Marquee
     */
    String colorDpProperty = "Static,Breath,Marquee";
    /**
     * Splitting yields ["Static", "Breath", "Marquee"], so this order must stay in step with the
     * index constants above.
     */
    List colorDpPropertyList = Arrays.asList(colorDpProperty.split(","));

    public FragmentModelColor() {
    }

    public FragmentModelColor(String text) {
        super();
        this.fragmentText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_color, container, false);
        mContext = view.getContext();
        init(view);
        // Without this the host would not call onCreateOptionsMenu for this fragment and the
        // settings menu would not appear.
        setHasOptionsMenu(true);
        return view;
    }

    private void init(View view) {
        // 设置导航栏
        Toolbar toolbar = view.findViewById(R.id.topAppBar);
        // The cast requires the host to be an AppCompatActivity; any other host throws here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        // 按钮布局控件初始化
        ll_static = view.findViewById(R.id.ll_static);
        ll_breath = view.findViewById(R.id.ll_breath);
        ll_marquee = view.findViewById(R.id.ll_marquee);

        ll_static.setOnClickListener(this);
        ll_breath.setOnClickListener(this);
        ll_marquee.setOnClickListener(this);

        //初始化fragment
        mFragmentManager = getActivity().getSupportFragmentManager();
        // The same deviceId extra selects the device handle, the cached device bean and the schema
        // scanned below.
        String deviceID = getActivity().getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceID);

        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceID);
        Collection<SchemaBean> propertyBeans = TuyaHomeSdk.getDataInstance().getSchema(deviceID).values();
        for (SchemaBean s : propertyBeans) {
            if (s.getId().equals("105")) {

                // While the sync click below runs, changeModel does nothing both because
                // isRead_105 is true and because the schema is still null.
                schemaBean_105 = null;

                isRead_105 = true;
                // String.valueOf turns a missing DP value into "null", which matches no branch, so
                // no button is clicked and ll_cur stays null.
                String msg_105 = String.valueOf(deviceBean.getDps().get(s.getId()));
                if (msg_105.equals("Static")){
                    ll_static.performClick();
                }else if (msg_105.equals("Gradient")){

                }else if (msg_105.equals("Breath")){
                    ll_breath.performClick();
                }else if (msg_105.equals("Marquee")){
                    ll_marquee.performClick();
                }

                // Set only after the sync clicks, so later user clicks can publish to DP 105; a
                // mode with no button here clicks nothing, so the flag is cleared here as well.
                schemaBean_105 = s;
                isRead_105 = false;
                break;
            }
        }

    }

    boolean isCurRead = false;

    @Override
    public void onClick(View v) {
        // One transaction first hides every existing child and then adds or shows the chosen one,
        // so after commit only that child is visible.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // 清除所有fragment显示
        hideAllFragment(transaction);

        int id = v.getId();
        if (id == R.id.ll_static) {
            // 设置按钮UI
            setAllFalse();
            ll_static.setSelected(true);

            // 设置目标fragment是否显示
            if (fragmentModelColorStatic == null) {
                // The child is added only on its first click; later clicks reuse the same instance
                // through show.
                fragmentModelColorStatic = new FragmentModelColorStatic("static");
                transaction.add(R.id.fragment_frame, fragmentModelColorStatic);
            } else {
                transaction.show(fragmentModelColorStatic);
            }

            // 设置所有Fragment读dp标志
            setFragmentAllReadFalse();
            // Only the child being shown keeps isCurRead set; all the others were cleared just
            // above.
            fragmentModelColorStatic.isCurRead = true;

            // A click replayed from init or reShowFragment has isRead_105 set and must not send
            // the mode back to the device.
            if (!isRead_105) {
                // 修改颜色模式协议
                changeModel(COLOR_STATIC);
            }

            // Remembering the current button lets reShowFragment replay it and lets setReadDpFlag
            // know a mode has been chosen.
            ll_cur = ll_static;
        } else if (id == R.id.ll_breath) {
            // 设置按钮UI
            setAllFalse();
            ll_breath.setSelected(true);

            // 设置目标fragment是否显示
            if (fragmentModelColorBreath == null) {
                fragmentModelColorBreath = new FragmentModelColorBreath("breath");
                transaction.add(R.id.fragment_frame, fragmentModelColorBreath);
            } else {
                transaction.show(fragmentModelColorBreath);
            }

            // 设置所有Fragment读dp标志
            setFragmentAllReadFalse();
            fragmentModelColorBreath.isCurRead = true;

            if (!isRead_105) {
                // 修改颜色模式协议
                changeModel(COLOR_BREATH);
            }

            ll_cur = ll_breath;
        } else if (id == R.id.ll_marquee) {
            // 设置按钮UI
            setAllFalse();
            ll_marquee.setSelected(true);

            // 设置目标fragment是否显示
            if (fragmentModelColorMarquee == null) {
                fragmentModelColorMarquee = new FragmentModelColorMarquee("marquee");
                transaction.add(R.id.fragment_frame, fragmentModelColorMarquee);
            } else {
                transaction.show(fragmentModelColorMarquee);
            }

            // 设置所有Fragment读dp标志
            setFragmentAllReadFalse();
            fragmentModelColorMarquee.isCurRead = true;

            if (!isRead_105) {
                // 修改颜色模式协议
                changeModel(COLOR_MARQUEE);
            }

            ll_cur = ll_marquee;
        }
        transaction.commit();

        //不上报dp，也就是手机主动下发，上报默认是false，也就是接收上报，
        isRead_105 = false;
    }

    /**
     * 导航栏菜单
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_device_settings, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent(mContext, DeviceMgtControlSettingsActivity.class);
            String deviceId = getActivity().getIntent().getStringExtra("deviceId");
            intent.putExtra("deviceId", deviceId);
            // The settings screen receives the same deviceId extra that this screen was opened
            // with.
            startActivityForResult(intent, 1);
        }

        // The method returns true for every item, not only the settings item, so no item is passed
        // on to other handlers.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until a mode has been chosen; after that it clears every child's flag and sets
     * it again only on the selected child, and only if this fragment's own isCurRead is true.
     */
    public void setReadDpFlag() {
        if (ll_cur != null) {
            if (!isCurRead) {
                setFragmentAllReadFalse();
            } else {
                setFragmentAllReadFalse();
                if (ll_static.isSelected()) {
                    fragmentModelColorStatic.isCurRead = true;
                } else if (ll_breath.isSelected()) {
                    fragmentModelColorBreath.isCurRead = true;
                } else if (ll_marquee.isSelected()) {
                    fragmentModelColorMarquee.isCurRead = true;
                }
            }
        }
    }


    /**
     * Only children that already exist are touched.
     */
    private void setFragmentAllReadFalse() {
        if (fragmentModelColorStatic != null)
            fragmentModelColorStatic.isCurRead = false;
        if (fragmentModelColorBreath != null)
            fragmentModelColorBreath.isCurRead = false;
        if (fragmentModelColorMarquee != null)
            fragmentModelColorMarquee.isCurRead = false;
    }

    private boolean isRead_105 = false;

    /**
     * 修改颜色模式时下发DP协议
     */
    private void changeModel(int selectedItem) {
        // With no data point 105 found in init, the schema stays null and mode changes are never
        // published.
        if (schemaBean_105 != null) {
            Map map = new HashMap();
            map.put(schemaBean_105.id, colorDpPropertyList.get(selectedItem));
            // Choosing breath builds {"105":"Breath"} from the schema id and the list entry before
            // it is sent.
            mDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // The button and child have already switched, so a failed publish leaves the
                    // UI showing a mode the device did not accept; only a toast reports it.
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    /**
     * 隐藏所有的fragment
     */
    public void hideAllFragment(FragmentTransaction transaction) {
        // Hides are only queued on the caller's transaction; the caller must commit it.
        if (fragmentModelColorStatic != null) {
            transaction.hide(fragmentModelColorStatic);
        }
        if (fragmentModelColorGradient != null) {
            transaction.hide(fragmentModelColorGradient);
        }
        if (fragmentModelColorBreath != null) {
            transaction.hide(fragmentModelColorBreath);
        }
        if (fragmentModelColorMarquee != null) {
            transaction.hide(fragmentModelColorMarquee);
        }
    }

    /**
     * 同时管理fragment的显示与隐藏
     */
    public void removeAllFragment() {

        // Unlike hideAllFragment, this opens and commits its own transaction and also clears each
        // child's isCurRead, so no child stays marked as reading.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragmentModelColorStatic != null) {
            fragmentModelColorStatic.isCurRead = false;
            transaction.hide(fragmentModelColorStatic);
        }
        if (fragmentModelColorGradient != null) {

            transaction.hide(fragmentModelColorGradient);
        }
        if (fragmentModelColorBreath != null) {
            fragmentModelColorBreath.isCurRead = false;
            transaction.hide(fragmentModelColorBreath);
        }
        if (fragmentModelColorMarquee != null) {
            fragmentModelColorMarquee.isCurRead = false;

            transaction.hide(fragmentModelColorMarquee);
        }

        transaction.commit();
    }

    /**
     * 显示时显示 隐藏时隐藏
     */
    public void reShowFragment() {
        // The replay goes through onClick with publishing suppressed, which shows the current
        // child again and resets isRead_105 to false at the end.
        if (ll_cur != null) {
            isRead_105 = true;
            ll_cur.performClick();
        }
    }

    /**
     * Clearing all three before onClick selects one keeps exactly one button selected.
     */
    private void setAllFalse() {
        ll_static.setSelected(false);
        ll_breath.setSelected(false);
        ll_marquee.setSelected(false);
    }

}
