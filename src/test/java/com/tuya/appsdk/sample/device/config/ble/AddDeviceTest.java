/*
 * Robolectric tests of adding a BLE device: the scan list, the Wi-Fi pairing screen, the rename
 * screen and the guide steps that lead back to Home. Each test starts signed in with a fresh
 * current home, then adds nearby devices or lights through CloudStandIn. It drives the screens
 * with clicks and looper time. Screens started for result are brought up with next, which also
 * checks request code 3, and their results are passed back by hand with relay. That is how the
 * chain of activities is walked. The helpers at the end read the home's devices back.
 */
package com.tuya.appsdk.sample.device.config.ble;

import static com.tuya.appsdk.sample.AppTestSupport.assertResult;
import static com.tuya.appsdk.sample.AppTestSupport.click;
import static com.tuya.appsdk.sample.AppTestSupport.idle;
import static com.tuya.appsdk.sample.AppTestSupport.idleFor;
import static com.tuya.appsdk.sample.AppTestSupport.navigateUp;
import static com.tuya.appsdk.sample.AppTestSupport.next;
import static com.tuya.appsdk.sample.AppTestSupport.relay;
import static com.tuya.appsdk.sample.AppTestSupport.text;
import static com.tuya.appsdk.sample.AppTestSupport.texts;
import static com.tuya.appsdk.sample.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.config.R;
import com.tuya.appsdk.sample.device.mgt.MgtTestSupport;
import com.tuya.appsdk.sample.guid.GuidStep1;
import com.tuya.appsdk.sample.guid.GuidStep2;
import com.tuya.appsdk.sample.guid.GuidStep3;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Scan, Wi-Fi pairing, rename and the way back to Home through the guide. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Serves as a scanned device's BLE address and as both the address and mac extras that
     * startPair passes.
     */
    private static final String ADDRESS = "DC:23:4D:00:11:2B";
    private long homeId;

    @Before
    public void setUp() {
        // signInWithHome resets CloudStandIn first, so no device from an earlier test remains.
        homeId = MgtTestSupport.signInWithHome();
    }

    @Test
    public void scanListsNearbyDevicesAndTapOpensPairing() {
        CloudStandIn.addNearbyDevice("uuid-a", "Light A", "DC:23:4D:00:11:50");
        // The second device uses ADDRESS, so the MAC derived later comes from a known input.
        CloudStandIn.addNearbyDevice("uuid-b", "Light B", ADDRESS);
        DeviceConfigBleAndDualActivity scan = Robolectric.buildActivity(DeviceConfigBleAndDualActivity.class).setup().get();
        idle();
        RecyclerView list = scan.findViewById(R.id.rv_ble_devices);
        assertEquals(2, list.getAdapter().getItemCount());
        // texts walks the rows in layout order and yields each row's name and then its address.
        assertEquals(List.of("Light A", "DC:23:4D:00:11:50", "Light B", ADDRESS), texts(list));

        // Position 1 is "Light B". Its view holder exists only because setup() and idle() have
        // laid the list out.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        BleDeviceWifiPairActivity pair = next(scan, BleDeviceWifiPairActivity.class);
        assertEquals("uuid-b", pair.getIntent().getStringExtra("uuid"));
        assertEquals(ADDRESS, pair.getIntent().getStringExtra("address"));
        fill(pair, "HomeWiFi", "pw123456");
        click(pair, R.id.btn_enter);
        // The Wi-Fi MAC is the BLE address with its last digit lowered by one.
        assertEquals("MAC DC:23:4D:00:11:2A", text(pair, R.id.tv_mac));
    }

    @Test
    public void pairJoinsCurrentHomeAndRemembersWifi() {
        CloudStandIn.addNearbyDevice("uuid-a", "Light A", ADDRESS);
        BleDeviceWifiPairActivity pair = startPair("uuid-a");
        // With empty fields, Connect only shows a toast and starts nothing.
        click(pair, R.id.btn_enter);
        assertEquals("WiFi is Null", toast());

        fill(pair, "HomeWiFi", "pw123456");
        ((CheckBox) pair.findViewById(R.id.cb_save_pwd)).setChecked(true);
        click(pair, R.id.btn_enter);
        // While pairing runs, the same button reads "Stop" and the SSID field is locked.
        assertEquals("Stop", text(pair, R.id.btn_enter));
        assertFalse(pair.findViewById(R.id.et_ssid).isEnabled());
        // After one second of looper time the countdown tip shows 44 seconds.
        idleFor(1000);
        assertEquals("Connecting… 44S", text(pair, R.id.tv_connecting_tip));
        // After three seconds in all, the pairing has ended and the screen has finished with its
        // result.
        idleFor(2000);

        Intent result = assertResult(pair, "start_rename");
        assertEquals(List.of("Light A"), deviceNames());
        // The device id in the result is the one device that has joined the current home.
        assertEquals(result.getStringExtra("deviceId"), homeDevices().get(0).getDevId());

        // Because the save box was checked, a new pairing screen comes up with the SSID and
        // password filled in.
        BleDeviceWifiPairActivity again = startPair("uuid-a");
        assertEquals("HomeWiFi", text(again, R.id.et_ssid));
        assertEquals("pw123456", text(again, R.id.et_pwd));
    }

    @Test
    public void pairFailuresShowCodeAndUnlockForm() {
        CloudStandIn.addNearbyDevice("uuid-a", "Light A", ADDRESS);
        CloudStandIn.setUnreachable("uuid-a");
        BleDeviceWifiPairActivity unreachable = startPair("uuid-a");
        fill(unreachable, "HomeWiFi", "pw123456");
        click(unreachable, R.id.btn_enter);
        // 46 seconds runs past the countdown that showed 44 seconds after one second, so the
        // unreachable device ends in an error code.
        idleFor(46000);
        assertTrue(text(unreachable, R.id.tv_connect_error_tip).startsWith("error: code = "));
        assertUnlocked(unreachable);

        // With no current home stored, pairing fails at once at the token step, so no looper time
        // is needed.
        HomeModel.INSTANCE.clear(RuntimeEnvironment.getApplication());
        BleDeviceWifiPairActivity noHome = startPair("uuid-a");
        fill(noHome, "HomeWiFi", "pw123456");
        click(noHome, R.id.btn_enter);
        assertTrue(text(noHome, R.id.tv_connect_error_tip).startsWith("getToken failed"));
        assertUnlocked(noHome);
        // Neither failure adds a device to the home.
        assertTrue(homeDevices().isEmpty());
    }

    @Test
    public void stopUnlocksFormAndCancelsPairing() {
        CloudStandIn.addNearbyDevice("uuid-a", "Light A", ADDRESS);
        BleDeviceWifiPairActivity pair = startPair("uuid-a");
        fill(pair, "HomeWiFi", "pw123456");
        click(pair, R.id.btn_enter);
        // The second click hits the same button, which now reads "Stop".
        click(pair, R.id.btn_enter);
        assertUnlocked(pair);
        // Five seconds is longer than the three seconds a pairing took above, yet the screen does
        // not finish and no device joins.
        idleFor(5000);
        assertFalse(pair.isFinishing());
        assertTrue(homeDevices().isEmpty());
    }

    @Test
    public void renameSavesNameAndOpensGuide() {
        String devId = CloudStandIn.addLight(homeId, "Light A", true);
        BleDeviceConfigRename rename = startRename(devId);
        EditText name = rename.findViewById(R.id.et_rename);
        assertEquals("Light A", name.getText().toString());
        // A name made only of spaces is refused like an empty one.
        name.setText("  ");
        click(rename, R.id.btn_Completed);
        assertEquals("name is empty.", toast());
        // The refusal opens no guide screen.
        assertEquals(null, shadowOf(rename).getNextStartedActivity());

        name.setText("Desk Lamp");
        click(rename, R.id.btn_Completed);
        assertEquals(List.of("Desk Lamp"), deviceNames());
        next(rename, GuidStep1.class);
    }

    @Test
    public void skipInGuideClosesEveryScreenBackToHome() {
        CloudStandIn.addNearbyDevice("uuid-a", "Light A", ADDRESS);
        DeviceConfigBleAndDualActivity scan = Robolectric.buildActivity(DeviceConfigBleAndDualActivity.class).setup().get();
        idle();
        ((RecyclerView) scan.findViewById(R.id.rv_ble_devices)).findViewHolderForAdapterPosition(0).itemView.performClick();
        BleDeviceWifiPairActivity pair = next(scan, BleDeviceWifiPairActivity.class);
        fill(pair, "HomeWiFi", "pw123456");
        click(pair, R.id.btn_enter);
        // Three seconds is enough for pairing to finish, as in
        // pairJoinsCurrentHomeAndRemembersWifi.
        idleFor(3000);
        // The "start_rename" result handed to the scan screen makes it open the rename screen for
        // result.
        relay(pair, scan);

        BleDeviceConfigRename rename = next(scan, BleDeviceConfigRename.class);
        ((EditText) rename.findViewById(R.id.et_rename)).setText("Desk Lamp");
        click(rename, R.id.btn_Completed);
        Activity step1 = next(rename, GuidStep1.class);
        // Back from the guide leaves the rename screen open; back there opens the guide again.
        navigateUp(step1);
        relay(step1, rename);
        assertFalse(rename.isFinishing());
        rename.onBackPressed();
        step1 = next(rename, GuidStep1.class);
        click(step1, com.tuya.appsdk.sample.resource.R.id.btn_step1);
        Activity step2 = next(step1, GuidStep2.class);
        click(step2, com.tuya.appsdk.sample.resource.R.id.btn_step2);
        Activity step3 = next(step2, GuidStep3.class);
        shadowOf(step3).clickMenuItem(com.tuya.appsdk.sample.resource.R.id.menu_skip);
        // Each finished screen's result is relayed to the screen that started it, from the last
        // step back to the scan screen. This chain is what makes the scan screen finish.
        relay(step3, step2);
        relay(step2, step1);
        relay(step1, rename);
        relay(rename, scan);
        assertTrue(scan.isFinishing());

        // A new Home screen, given three seconds to load, lists the device under its new name.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(3000);
        assertTrue(texts(home.getWindow().getDecorView()).contains("Desk Lamp"));
    }

    private BleDeviceWifiPairActivity startPair(String uuid) {
        // Opens the pairing screen directly with the extras it reads, and the same address as both
        // address and mac.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleDeviceWifiPairActivity.class)
                .putExtra("isWifiOpen", true).putExtra("device_type", 0).putExtra("uuid", uuid)
                .putExtra("address", ADDRESS).putExtra("mac", ADDRESS);
        return Robolectric.buildActivity(BleDeviceWifiPairActivity.class, intent).setup().get();
    }

    private BleDeviceConfigRename startRename(String devId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleDeviceConfigRename.class)
                .putExtra("deviceId", devId);
        return Robolectric.buildActivity(BleDeviceConfigRename.class, intent).setup().get();
    }

    private static void fill(Activity pair, String ssid, String pwd) {
        ((EditText) pair.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) pair.findViewById(R.id.et_pwd)).setText(pwd);
    }

    /**
     * The unlocked state: the button reads "Connect" again, the SSID field is editable and the
     * back control is visible.
     */
    private static void assertUnlocked(Activity pair) {
        assertEquals("Connect", text(pair, R.id.btn_enter));
        assertTrue(pair.findViewById(R.id.et_ssid).isEnabled());
        assertEquals(View.VISIBLE, pair.findViewById(R.id.rl_back).getVisibility());
    }

    private List<DeviceBean> homeDevices() {
        // Reads the devices from the home bean of the home created in setUp.
        return TuyaHomeSdk.getDataInstance().getHomeBean(homeId).getDeviceList();
    }

    private List<String> deviceNames() {
        List<String> names = new ArrayList<>();
        for (DeviceBean bean : homeDevices()) {
            names.add(bean.getName());
        }
        return names;
    }
}
