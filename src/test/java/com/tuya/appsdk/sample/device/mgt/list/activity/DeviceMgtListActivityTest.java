package com.tuya.appsdk.sample.device.mgt.list.activity;

import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.context;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.rows;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.signInWithHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.control.activity.DeviceMgtControlActivity;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The gateway list, a gateway's sub-devices, and on to the generic control screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMgtListActivityTest {

    @Test
    public void gatewayListShowsOnlyGatewaysAndLeadsToSubDeviceControl() {
        long homeId = signInWithHome();
        CloudStandIn.addLight(homeId, "Desk light", true);
        String hub = CloudStandIn.addGateway(homeId, "Hub");
        String plug = CloudStandIn.addSubDevice(hub, "Plug");

        Intent intent = new Intent(context(), DeviceMgtListActivity.class).putExtra("type", 2);
        DeviceMgtListActivity list = Robolectric.buildActivity(DeviceMgtListActivity.class, intent).setup().get();
        assertEquals("Zigbee gateways", list.getSupportActionBar().getTitle().toString());
        RecyclerView rv = list.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Hub|Online"), rows(rv));

        rv.getChildAt(0).performClick();
        Intent subIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceSubZigbeeActivity.class.getName(), subIntent.getComponent().getClassName());
        assertEquals(hub, subIntent.getStringExtra("deviceId"));
        DeviceSubZigbeeActivity subs = Robolectric.buildActivity(DeviceSubZigbeeActivity.class, subIntent).setup().get();
        RecyclerView subRv = subs.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Plug|Online"), rows(subRv));

        subRv.getChildAt(0).performClick();
        Intent control = shadowOf(subs).getNextStartedActivity();
        assertEquals(DeviceMgtControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(plug, control.getStringExtra("deviceId"));
    }
}
