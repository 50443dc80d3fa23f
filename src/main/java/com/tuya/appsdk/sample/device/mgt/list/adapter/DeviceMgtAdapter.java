/*
 * Binds a list of DeviceBean to rows showing each device's name and online state, and sends a row
 * tap to a screen chosen by the list type stored with the data. A tap first goes to the camera
 * helper. Only when that returns false does the type pick a control screen, a gateway's sub-device
 * screen or a sub-device control screen. The list is held by reference, so the owning screen can
 * change beans in place and then call notifyDataSetChanged.
 */
package com.tuya.appsdk.sample.device.mgt.list.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.control.activity.DeviceMgtControlActivity;
import com.tuya.appsdk.sample.device.mgt.control.activity.DeviceMgtControlMainActivity;
import com.tuya.appsdk.sample.device.mgt.list.activity.DeviceSubZigbeeActivity;
import com.tuya.appsdk.sample.device.mgt.list.tag.DeviceListTypePage;
import com.tuya.smart.android.demo.camera.CameraUtils;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

/**
 * 设备管理列表适配器
 */
public final class DeviceMgtAdapter extends RecyclerView.Adapter<DeviceMgtAdapter.ViewHolder> {
    /**
     * List mode given with the data; it is compared against the page constants in the click
     * handler.
     */
    int type;
    /**
     * Starts empty, but setData can store null here, which getItemCount allows for.
     */
    public ArrayList<DeviceBean> data = new ArrayList<DeviceBean>();

    public final ArrayList<DeviceBean> getData() {
        return data;
    }


    /**
     * Stores the caller's list itself, not a copy, and does not refresh the rows; callers call
     * notifyDataSetChanged afterwards.
     */
    public final void setData(ArrayList<DeviceBean> data, int type) {
        this.data = data;
        this.type = type;
    }

    @Override
    public DeviceMgtAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        DeviceMgtAdapter.ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_mgt_item, parent, false));
        // One listener is created per holder; it reads the holder's position at tap time, so a
        // recycled row opens the device it currently shows.
        holder.itemView.setOnClickListener(v -> {

            // IPC
            if (!CameraUtils.ipcProcess(v.getContext(), getData().get(holder.getAdapterPosition()).getDevId())) {

                // Reached only when ipcProcess returns false; a type that matches none of the
                // cases leaves the tap without effect.
                switch (type) {
                    case DeviceListTypePage.NORMAL_DEVICE_LIST:
                        Intent intent = new Intent(v.getContext(), DeviceMgtControlMainActivity.class);
                        intent.putExtra("deviceId", getData().get(holder.getAdapterPosition()).getDevId());
                        v.getContext().startActivity(intent);
                        break;

                    case DeviceListTypePage.ZIGBEE_GATEWAY_LIST:
                        Intent zigbeeIntent = new Intent(v.getContext(), DeviceSubZigbeeActivity.class);
                        //Gateway ID
                        zigbeeIntent.putExtra("deviceId", getData().get(holder.getAdapterPosition()).getDevId());
                        v.getContext().startActivity(zigbeeIntent);
                        break;

                    // Sub-device list type, defined on DeviceSubZigbeeActivity.
                    case DeviceSubZigbeeActivity.SUB_DEVICE_LIST:
                        Intent controlIntent = new Intent(v.getContext(), DeviceMgtControlActivity.class);
                        controlIntent.putExtra("deviceId", getData().get(holder.getAdapterPosition()).getDevId());
                        v.getContext().startActivity(controlIntent);
                        break;
                }
            }

        });


        return holder;
    }

    @Override
    public void onBindViewHolder(DeviceMgtAdapter.ViewHolder holder, int position) {

        DeviceBean deviceBean = data.get(position);
        //TAO X1 devices show the end of the MAC address after the name
        if (deviceBean.getName().trim().equals("TAO X1")) {
            // Appends the MAC text from its ninth character to the end, separated from the name by
            // a space.
            holder.tvDeviceName.setText(deviceBean.name + " " + deviceBean.getMac().substring(8));
        } else {
            holder.tvDeviceName.setText(deviceBean.name);
        }
        // The online flag picks one of two string resources, so the label follows the app's
        // language.
        holder.tvStatus.setText(holder.itemView.getContext().getString(deviceBean.getIsOnline()

                ? R.string.device_mgt_online

                : R.string.device_mgt_offline));
    }

    @Override
    public int getItemCount() {
        // Null data counts as zero rows.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDeviceName;
        private final TextView tvStatus;

        public ViewHolder(final View view) {
            super(view);

            tvDeviceName = view.findViewById(R.id.tvDeviceName);
            tvStatus = view.findViewById(R.id.tvDeviceStatus);

        }
    }

}
