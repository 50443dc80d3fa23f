package com.tuya.appsdk.sample.device.mgt;

import static com.tuya.appsdk.sample.AppTestSupport.idle;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.AppTestSupport;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the device-list tests: a signed-in user whose current home is a new one. */
public final class MgtTestSupport {
    private MgtTestSupport() {
    }

    public static long signInWithHome() {
        CloudStandIn.reset();
        AppTestSupport.loggedIn("1", "ann@example.com", "secret123");
        long homeId = CloudStandIn.addHome("Flat");
        HomeModel.INSTANCE.setCurrentHome(context(), homeId);
        return homeId;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's current value of the data point. */
    public static Object dp(String devId, String dpId) {
        return TuyaHomeSdk.getDataInstance().getDeviceBean(devId).getDps().get(dpId);
    }

    /** Lays the list out and returns each row's name and status, e.g. "Desk light|Online". */
    public static List<String> rows(RecyclerView rv) {
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvDeviceName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvDeviceStatus)).getText());
        }
        return rows;
    }
}
