/*
 * Shows the current home's groups in a list. onCreate sets up an anonymous adapter over the groups
 * field, then asks the SDK for the home detail. The success callback replaces the list's contents
 * and shows the empty text when there are no groups. Each row reuses the device item layout, with
 * the group name in the name field and the device count in the status field.
 */
package com.tuya.appsdk.sample.device.mgt.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.GroupBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表：当前家庭的群组
 */
public class GroupListActivity extends AppCompatActivity {
    /**
     * The adapter's backing list, filled only by the home detail callback.
     */
    private final List<GroupBean> groups = new ArrayList<>();
    private TextView tvEmpty;
    /**
     * Kept in a field so the callback can notify it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_list);

        Toolbar topAppBar = findViewById(R.id.topAppBar);
        setSupportActionBar(topAppBar);
        topAppBar.setNavigationOnClickListener(v -> finish());
        setTitle(R.string.device_mgt_group_list);

        tvEmpty = findViewById(R.id.tvEmpty);
        tvEmpty.setText(R.string.device_mgt_group_empty);
        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_mgt_item, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is used; the row's views
                // are looked up by id at bind time.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                GroupBean group = groups.get(position);
                // A null device id list counts as 0 devices.
                int count = group.getDevIds() == null ? 0 : group.getDevIds().size();
                ((TextView) holder.itemView.findViewById(R.id.tvDeviceName)).setText(group.getName());
                ((TextView) holder.itemView.findViewById(R.id.tvDeviceStatus))
                        .setText(getString(R.string.device_mgt_group_devices, count));
            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        };
        rvList.setAdapter(adapter);

        // Loaded once per onCreate for the home HomeModel gives; the list is not reloaded on
        // resume.
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // Cleared first, so the list matches the returned detail rather than adding to it.
                groups.clear();
                // A null group list leaves the list empty, so the empty text is shown.
                if (bean.getGroupList() != null) {
                    groups.addAll(bean.getGroupList());
                }
                tvEmpty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error only a toast is shown and the list stays empty.
                Toast.makeText(GroupListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
