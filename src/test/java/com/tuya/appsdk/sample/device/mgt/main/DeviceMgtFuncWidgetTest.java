/*
 * Tests the Me page's device-list and group entries: which activity each starts, what the started
 * list shows, and what happens with no current home. setUp signs in and keeps the home id so tests
 * can seed devices and groups into it. openMePage starts MainActivity and switches to the Me tab,
 * where both entries live.
 */
package com.tuya.appsdk.sample.device.mgt.main;

import static com.tuya.appsdk.sample.AppTestSupport.assertStarted;
import static com.tuya.appsdk.sample.AppTestSupport.click;
import static com.tuya.appsdk.sample.AppTestSupport.toast;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.rows;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.signInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.device.mgt.control.activity.DeviceMgtControlMainActivity;
import com.tuya.appsdk.sample.device.mgt.group.GroupListActivity;
import com.tuya.appsdk.sample.device.mgt.list.activity.DeviceMgtListActivity;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The Me page's device-list and group entries. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMgtFuncWidgetTest {
    private long homeId;

    @Before
    public void setUp() {
        homeId = signInWithHome();
    }

    private MainActivity openMePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, com.tuya.appsdk.sample.R.id.linearMe);
        return main;
    }

    /**
     * Rows list home devices as "name|Online" or "name|Offline", in order. A row click passes that
     * device's id as deviceId.
     */
    @Test
    public void deviceListShowsHomeDevicesWithStateAndRowOpensControl() {
        String desk = CloudStandIn.addLight(homeId, "Desk light", true);
        CloudStandIn.addLight(homeId, "Hall light", false);
        MainActivity main = openMePage();

        main.findViewById(R.id.tvDeviceList).performClick();
        Intent intent = assertStarted(main, DeviceMgtListActivity.class);
        DeviceMgtListActivity list = Robolectric.buildActivity(DeviceMgtListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Desk light|Online", "Hall light|Offline"), rows(rv));
        assertEquals("Device list", list.getSupportActionBar().getTitle().toString());

        // The row must change straight away, with no idle, when the light goes offline.
        CloudStandIn.setOnline(desk, false);
        assertEquals("Desk light|Offline", rows(rv).get(0));

        rv.getChildAt(0).performClick();
        Intent control = assertStarted(list, DeviceMgtControlMainActivity.class);
        assertEquals(desk, control.getStringExtra("deviceId"));
    }

    /**
     * Porch belongs to another home, Cabin, and must not appear. Device counts come from each
     * group's members: 1 for Living room, 0 for Bedroom.
     */
    @Test
    public void groupListShowsOnlyCurrentHomesGroups() {
        String lamp = CloudStandIn.addLight(homeId, "Lamp", true);
        CloudStandIn.addGroup(homeId, "Living room", lamp);
        CloudStandIn.addGroup(homeId, "Bedroom");
        CloudStandIn.addGroup(CloudStandIn.addHome("Cabin"), "Porch");
        MainActivity main = openMePage();

        main.findViewById(R.id.tv_group).performClick();
        Intent intent = assertStarted(main, GroupListActivity.class);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Living room|Devices: 1", "Bedroom|Devices: 0"),
                rows(groups.findViewById(R.id.rvList)));
    }

    /**
     * With HomeModel's current home cleared, neither entry starts an activity, and the group entry
     * shows the current-home tip toast.
     */
    @Test
    public void withoutCurrentHomeDeviceListDoesNothingAndGroupsShowTip() {
        MainActivity main = openMePage();
        HomeModel.INSTANCE.clear(main);

        main.findViewById(R.id.tvDeviceList).performClick();
        main.findViewById(R.id.tv_group).performClick();
        // One check covers both clicks, since either starting an activity would leave it non-null.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.home_current_home_tips), toast());
    }
}
