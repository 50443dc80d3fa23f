package com.tuya.appsdk.sample.home.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

/**
 * 当前家庭: shows the name of the current home.
 */
public class HomeFuncWidget {

    private TextView tvCurrentHomeName;

    /**
     * Inflated with a null parent, like DeviceMgtFuncWidget; refresh, which the page calls on each
     * resume, fills the name in.
     */
    public final View render(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.home_view_func, null, false);
        tvCurrentHomeName = rootView.findViewById(R.id.tvCurrentHomeName);
        return rootView;
    }

    /**
     * Reads the current home's name from the SDK. Does nothing before render.
     */
    public void refresh() {
        if (tvCurrentHomeName == null) {
            return;
        }
        long homeId = HomeModel.getCurrentHome(tvCurrentHomeName.getContext());
        if (homeId == 0) {
            tvCurrentHomeName.setText(R.string.me_no_home);
            return;
        }
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                tvCurrentHomeName.setText(bean.getName());
            }

            @Override
            public void onError(String code, String error) {
                tvCurrentHomeName.setText(error);
            }
        });
    }
}
