/*
 * Exercises the Home tab of MainActivity under Robolectric. Each test resets CloudStandIn and logs
 * a user in, seeds homes and lights, opens the screen and reads its device rows as "name|status"
 * strings. Time passes only through idleFor, so the waits are what let loads, status changes and
 * connections reach the list before rows are read. The tests check when the empty banner and the
 * no-network banner show, how rows follow online changes, when a new device appears, and how BLE
 * and mesh lights go from Offline to Online.
 */
package com.tuya.appsdk.sample.main;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.device.mgt.MgtTestSupport;
import com.tuya.appsdk.sample.device.mgt.list.activity.DeviceMgtListActivity;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeDeviceTest {

    @Before
    public void setUp() {
        // Reset comes before loggedIn so the login lands in an empty CloudStandIn, with no homes
        // or devices left over from another test.
        CloudStandIn.reset();
        loggedIn("1", "ann@example.com", "pw-ann");
    }

    /** The main screen on its Home tab, once the list has had time to load. */
    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the Home tab finish finding or creating the current home and loading
        // its devices; callers read rows only after this.
        idleFor(3000);
        return main;
    }

    /** "name|status" of each row the device list shows. */
    private static List<String> rows(Activity screen) {
        // A short idle before each read lets pending status updates reach the list, so every read
        // sees the latest state.
        idleFor(100);
        return MgtTestSupport.rows(screen.findViewById(R.id.rvList));
    }

    /**
     * Pulls the list down. The pull ends in an animation that Robolectric never draws, so the
     * refresh listener that animation's end calls is called here.
     */
    private static void pullToRefresh(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.swipe_refresh_header);
        // mListener is a private field of SwipeRefreshLayout, so this lookup depends on that field
        // name in the library version on the test classpath.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The flag must be on right after onRefresh and off again within 1500 ms, so a refresh
        // that never finishes fails here.
        assertTrue(layout.isRefreshing());
        idleFor(1500);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void firstLoginMakesAHomeAndShowsTheEmptyBanner() {
        MainActivity main = openHome();
        // No home was added, so a nonzero current home shows that first login created one and made
        // it current.
        assertNotEquals(0, HomeModel.getCurrentHome(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_device_connection).getVisibility());
        assertEquals(Arrays.asList(), rows(main));
    }

    @Test
    public void listsTheHomesDevicesAndFollowsThem() throws Exception {
        long home = CloudStandIn.addHome("Flat");
        String lamp = CloudStandIn.addLight(home, "Lamp", true);
        String strip = CloudStandIn.addLight(home, "Strip", false);
        MainActivity main = openHome();
        // The home is added before the screen opens, so the tab can only pick it up from
        // CloudStandIn.
        assertEquals(home, HomeModel.getCurrentHome(main));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_device_connection).getVisibility());
        // Rows come in the order the lights were added: Lamp online, Strip offline.
        assertEquals(Arrays.asList("Lamp|Online", "Strip|Offline"), rows(main));

        // only the row of the device that changed follows it
        CloudStandIn.setOnline(lamp, false);
        // No refresh happens between setOnline and this read, so the row changes through the tab
        // following the device itself.
        assertEquals(Arrays.asList("Lamp|Offline", "Strip|Offline"), rows(main));
        CloudStandIn.setOnline(strip, true);
        assertEquals(Arrays.asList("Lamp|Offline", "Strip|Online"), rows(main));

        CloudStandIn.addLight(home, "Desk", true);
        pullToRefresh(main);
        // Desk was added after loading and shows only after the pull; it lands last, after the two
        // earlier rows.
        assertEquals(Arrays.asList("Lamp|Offline", "Strip|Online", "Desk|Online"), rows(main));
    }

    @Test
    public void bleAndMeshLightsShowOnlineOnceConnectedOnHomeTabAndDeviceList() {
        long home = CloudStandIn.addHome("Flat");
        String ble = CloudStandIn.addBleLight(home, "Bed light");
        String mesh = CloudStandIn.addMeshLight(home, "Hall light");
        // The current home is set directly and openHome is not used, so rows can be read before
        // any idle and the lights still show Offline.
        HomeModel.INSTANCE.setCurrentHome(RuntimeEnvironment.getApplication(), home);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Bed light|Offline", "Hall light|Offline"), rows(main));
        // One second of idle lets the BLE and mesh connections finish, which turns both rows
        // Online.
        idleFor(1000);
        assertEquals(Arrays.asList("Bed light|Online", "Hall light|Online"), rows(main));

        // Out of reach, then the Me page's device list connects them again.
        CloudStandIn.setOnline(ble, false);
        CloudStandIn.setOnline(mesh, false);
        click(main, R.id.linearMe);
        click(main, R.id.tvDeviceList);
        // The intent that the Me page's device-list button started is replayed into a
        // DeviceMgtListActivity, because Robolectric does not start the next activity by itself.
        DeviceMgtListActivity list = Robolectric.buildActivity(DeviceMgtListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Bed light|Offline", "Hall light|Offline"), rows(list));
        idleFor(1000);
        assertEquals(Arrays.asList("Bed light|Online", "Hall light|Online"), rows(list));
    }

    @Test
    public void noNetworkShowsItsBanner() {
        CloudStandIn.addHome("Flat");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = openHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_network_connection).getVisibility());
    }
}
