/*
 * Tests the Me page's gateway entry and the device list screen. Each screen is built from the
 * intent its predecessor started: the gateway list, then DeviceSubZigbeeActivity, then
 * DeviceMgtControlActivity. rows(...) reads list rows as "name|status" strings.
 */
package com.tuya.appsdk.sample.device.mgt.list.activity;

import static com.tuya.appsdk.sample.AppTestSupport.assertStarted;
import static com.tuya.appsdk.sample.AppTestSupport.click;
import static com.tuya.appsdk.sample.AppTestSupport.idle;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.dp;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.rows;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.signInWithHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.control.activity.DeviceMgtControlActivity;
import com.tuya.appsdk.sample.device.mgt.list.tag.DeviceListTypePage;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The Me page's gateway list, a gateway's sub-devices, and on to the generic control screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMgtListActivityTest {

    /**
     * The plain light is also in the home, yet the gateway list must hold only Hub.
     */
    @Test
    public void mePageGatewayEntryLeadsToSubDeviceControl() {
        long homeId = signInWithHome();
        CloudStandIn.addLight(homeId, "Desk light", true);
        String hub = CloudStandIn.addGateway(homeId, "Hub");
        String plug = CloudStandIn.addSubDevice(hub, "Plug");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, com.tuya.appsdk.sample.R.id.linearMe);

        // R here is the module's own; linearMe above comes from the app's R.
        main.findViewById(R.id.tvGatewayList).performClick();
        DeviceMgtListActivity list = Robolectric.buildActivity(DeviceMgtListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Zigbee gateways", list.getSupportActionBar().getTitle().toString());
        RecyclerView rv = list.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Hub|Online"), rows(rv));

        // The gateway row passes the gateway's id as deviceId.
        rv.getChildAt(0).performClick();
        Intent subIntent = assertStarted(list, DeviceSubZigbeeActivity.class);
        assertEquals(hub, subIntent.getStringExtra("deviceId"));
        DeviceSubZigbeeActivity subs = Robolectric.buildActivity(DeviceSubZigbeeActivity.class, subIntent).setup().get();
        RecyclerView subRv = subs.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Plug|Online"), rows(subRv));

        subRv.getChildAt(0).performClick();
        Intent control = assertStarted(subs, DeviceMgtControlActivity.class);
        View screen = Robolectric.buildActivity(DeviceMgtControlActivity.class, control).setup().get().getWindow().getDecorView();
        // Read before the click so the check holds whichever state the plug starts in.
        boolean wasOn = (Boolean) dp(plug, "1");
        // The control screen's view for dp 1 carries the tag "1"; clicking it must flip the plug's
        // dp 1.
        screen.findViewWithTag("1").performClick();
        idle();
        assertEquals(!wasOn, dp(plug, "1"));
    }

    /**
     * A pause/resume cycle must not add a second listener, and destroying the screen must drop the
     * one it holds.
     */
    @Test
    public void deviceListHoldsOneListenerPerDeviceWhileShown() {
        long homeId = signInWithHome();
        String light = CloudStandIn.addLight(homeId, "Desk light", true);
        Intent intent = new Intent().putExtra("type", DeviceListTypePage.NORMAL_DEVICE_LIST);
        ActivityController<DeviceMgtListActivity> c = Robolectric.buildActivity(DeviceMgtListActivity.class, intent).setup();
        idle();
        c.pause().resume();
        idle();
        assertEquals(Arrays.asList("Desk light|Online"), rows(c.get().findViewById(R.id.rvList)));
        assertEquals(1, CloudStandIn.listenerCount(light));
        c.pause().stop().destroy();
        assertEquals(0, CloudStandIn.listenerCount(light));
    }
}
