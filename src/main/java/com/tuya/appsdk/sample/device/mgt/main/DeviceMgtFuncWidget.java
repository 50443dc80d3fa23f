/*
 * Builds the device management panel and wires its three entries: device list, gateway list and
 * groups. The two list entries share one listener, which opens DeviceMgtListActivity with a type
 * chosen by the id of the clicked view. The group entry opens GroupListActivity. Every click reads
 * the current home ID at click time, so a home chosen after the panel was built is used.
 */
package com.tuya.appsdk.sample.device.mgt.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.group.GroupListActivity;
import com.tuya.appsdk.sample.device.mgt.list.activity.DeviceMgtListActivity;
import com.tuya.appsdk.sample.device.mgt.list.tag.DeviceListTypePage;
import com.tuya.appsdk.sample.resource.HomeModel;

/**
 * 设备管理
 */
public class DeviceMgtFuncWidget {

    public final View render(Context context) {
        // Inflated without a parent, so the caller attaches the returned view.
        View deviceView = LayoutInflater.from(context).inflate(R.layout.device_mgt_view_func, null, false);
        initView(deviceView);
        return deviceView;
    }

    /**
     * 设备列表/群组
     *
     * @param rootView 根视图
     */
    private void initView(View rootView) {

        // With no current home (ID 0), the device and gateway list entries do nothing, while the
        // group entry shows a tip instead.
        View.OnClickListener openList = v -> {
            long homeId = HomeModel.getCurrentHome(v.getContext());
            if (homeId != 0) {
                Intent intent = new Intent(v.getContext(), DeviceMgtListActivity.class);
                // Any view other than the gateway entry, here the device list entry, opens the
                // normal list.
                intent.putExtra("type", v.getId() == R.id.tvGatewayList
                        ? DeviceListTypePage.ZIGBEE_GATEWAY_LIST : DeviceListTypePage.NORMAL_DEVICE_LIST);
                v.getContext().startActivity(intent);
            }
        };
        rootView.findViewById(R.id.tvDeviceList).setOnClickListener(openList);
        rootView.findViewById(R.id.tvGatewayList).setOnClickListener(openList);

        //Groups
        rootView.findViewById(R.id.tv_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long homeId = HomeModel.getCurrentHome(view.getContext());
                if (homeId == 0) {
                    // The tip uses the root view's context, the one the panel was inflated with.
                    Toast.makeText(rootView.getContext(), rootView.getContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(view.getContext(), GroupListActivity.class);
                    view.getContext().startActivity(intent);
                }
            }
        });

    }


}
