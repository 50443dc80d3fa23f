/*
 * Robolectric tests of the generic device control screen, whose controls are found by a view tag
 * equal to the data point id. Each test signs into a new home and adds a plug under a gateway.
 * open starts the screen for a device id and returns its decor view. The tests compare controls
 * with the device's stored values through dp, change controls and check the values that get
 * published, and push reports with CloudStandIn.reportDps to check that the controls follow.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.context;
import static com.tuya.appsdk.sample.AppTestSupport.idle;
import static com.tuya.appsdk.sample.AppTestSupport.toast;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.dp;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.signInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generic control screen, on a gateway's sub-device (dps 1 bool, 2 enum, 3 value 10..1000). */
@RunWith(RobolectricTestRunner.class)
public class DeviceMgtControlActivityTest {
    private long homeId;
    private String plug;

    @Before
    public void setUp() {
        homeId = signInWithHome();
        plug = CloudStandIn.addSubDevice(CloudStandIn.addGateway(homeId, "Hub"), "Plug");
    }

    /**
     * Goes through the whole lifecycle with setup(), so the controls exist before the view is
     * returned.
     */
    private static View open(String devId) {
        Intent intent = new Intent(context(), DeviceMgtControlActivity.class).putExtra("deviceId", devId);
        return Robolectric.buildActivity(DeviceMgtControlActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    /**
     * Reads the label of the checked radio button. It requires one button to be checked.
     */
    private static String checked(RadioGroup group) {
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    @Test
    public void pointsShowValuesPublishChangesAndFollowReports() {
        View screen = open(plug);
        Switch power = screen.findViewWithTag("1");
        RadioGroup mode = screen.findViewWithTag("2");
        SeekBar bright = screen.findViewWithTag("3");
        boolean wasOn = (Boolean) dp(plug, "1");
        assertEquals(wasOn, power.isChecked());
        assertEquals(dp(plug, "2"), checked(mode));
        // The bar's progress counts up from the minimum of 10, so the value is 10 plus progress.
        assertEquals(((Number) dp(plug, "3")).intValue(), 10 + bright.getProgress());

        // Child 1 of the mode group is the "colour" option checked below.
        power.performClick();
        ((RadioButton) mode.getChildAt(1)).performClick();
        bright.setProgress(490);
        // setProgress does not call onStopTrackingTouch, and the value is published on that call,
        // so the test invokes it by hand. 490 + 10 = 500.
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        idle();
        assertEquals(!wasOn, dp(plug, "1"));
        assertEquals("colour", dp(plug, "2"));
        assertEquals(500, ((Number) dp(plug, "3")).intValue());

        // A reported 1000 moves the bar to 1000 - 10 = 990, and "scene" becomes the checked mode.
        CloudStandIn.reportDps(plug, "{\"1\":" + wasOn + ",\"2\":\"scene\",\"3\":1000}");
        idle();
        assertEquals(wasOn, power.isChecked());
        assertEquals("scene", checked(mode));
        assertEquals(990, bright.getProgress());
    }

    @Test
    public void offlineDeviceRefusesChangeAndControlShowsItsValueAgain() {
        // The plug is set offline before opening, so the screen starts in the "Offline" status.
        CloudStandIn.setOnline(plug, false);
        View screen = open(plug);
        TextView status = screen.findViewById(R.id.tvDeviceStatus);
        assertEquals("Offline", status.getText().toString());
        Switch power = screen.findViewWithTag("1");
        boolean wasOn = power.isChecked();

        // The click on an offline device is refused: the switch goes back to its earlier state and
        // the stored value stays the same.
        power.performClick();
        idle();
        assertEquals(wasOn, power.isChecked());
        assertEquals(wasOn, dp(plug, "1"));
        assertEquals("device offline", toast());

        // Going online updates the status text on the open screen without reopening it.
        CloudStandIn.setOnline(plug, true);
        idle();
        assertEquals("Online", status.getText().toString());
    }

    @Test
    public void stringPointPublishesOnDoneAndReportedOnlyPointIsReadOnly() {
        String light = CloudStandIn.addLight(homeId, "Desk light", true);
        View screen = open(light);
        // Point "110" is only reported, so its control is disabled. String point "101" can be
        // edited.
        assertFalse(screen.findViewWithTag("110").isEnabled());
        assertTrue(screen.findViewWithTag("101").isEnabled());

        EditText colour = screen.findViewWithTag("101");
        colour.setText("0785050");
        // The string is published only on the Done editor action, not while text is typed.
        colour.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("0785050", dp(light, "101"));
    }
}
