/*
 * Tests the light's control screens in Robolectric against CloudStandIn. Each test seeds device
 * state (dp values, firmware version, online flag), opens DeviceMgtControlMainActivity or a screen
 * it starts, acts on views, and checks both the views and the dp values read back through
 * dp(devId, ...). setUp registers a listener whose reports list records each dp update the light
 * publishes, so tests can count sends. The dp keys used are power 20, work mode 21, brightness 22,
 * colour 101, music input 102, scene 103, colour mode 105, saturation 109, HDMI in and out 110 and
 * 111, CEC 112 and surround 113.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import static com.tuya.appsdk.sample.AppTestSupport.assertStarted;
import static com.tuya.appsdk.sample.AppTestSupport.idle;
import static com.tuya.appsdk.sample.AppTestSupport.idleFor;
import static com.tuya.appsdk.sample.AppTestSupport.relay;
import static com.tuya.appsdk.sample.AppTestSupport.text;
import static com.tuya.appsdk.sample.AppTestSupport.toast;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.dp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.device.mgt.MgtTestSupport;
import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Controlling the ambient light (power, modes, settings, firmware upgrade). */
@RunWith(RobolectricTestRunner.class)
public class DeviceMgtControlTest {

    /**
     * Id of the light created in setUp; every helper and assertion reads it.
     */
    private String devId;
    /** Every dp report the light sends, as flat JSON. */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        // The returned home id is what addLight attaches the light to.
        long homeId = MgtTestSupport.signInWithHome();
        devId = CloudStandIn.addLight(homeId, "Lamp", true);
        // This listener stays registered for the whole test, which is why the teardown test
        // expects a listener count of one after the screen is destroyed.
        TuyaHomeSdk.newDeviceInstance(devId).registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String id, String json) {
                // Only dp updates are recorded; no test asserts on the other callbacks, so they
                // are left empty.
                reports.add(json);
            }

            @Override
            public void onRemoved(String id) {
            }

            @Override
            public void onStatusChanged(String id, boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(String id, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String id) {
            }
        });
    }

    /**
     * Seeding mode Music before MainActivity starts checks several things. The control screen must
     * open on the stored mode tab with power selected. Tapping power must send false to dp 20 and
     * show the mask. A device report of true must then hide the mask again without any tap.
     */
    @Test
    public void openFromHomeListOnStoredModeAndPower() {
        CloudStandIn.reportDps(devId, "{\"21\":\"Music\"}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the home list time to load before row 0 is clicked.
        idleFor(100);
        RecyclerView list = home.findViewById(R.id.rvList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // assertStarted returns the intent MainActivity fired, so the control screen is built with
        // the same deviceId extra.
        Intent intent = assertStarted(home, DeviceMgtControlMainActivity.class);

        DeviceMgtControlMainActivity a = Robolectric.buildActivity(DeviceMgtControlMainActivity.class, intent).setup().get();
        // 600 ms covers the screen's delayed loading, the same wait open() uses.
        idleFor(600);
        assertTrue(a.ll_music.isSelected());
        assertTrue(a.fragmentModelMusic.isVisible());
        View power = a.findViewById(R.id.ll_top_on_off);
        View mask = a.findViewById(R.id.ll_main_mask);
        assertTrue(power.isSelected());
        assertEquals(View.GONE, mask.getVisibility());

        power.performClick();
        idle();
        assertEquals(false, dp(devId, "20"));
        assertEquals(View.VISIBLE, mask.getVisibility());

        // A report from the device side, not a tap; the screen must follow it.
        CloudStandIn.reportDps(devId, "{\"20\":true}");
        idle();
        assertTrue(power.isSelected());
        assertEquals(View.GONE, mask.getVisibility());
    }

    /**
     * Tabs are clicked in order Music, Color, Scene, Video. After each click dp 21 holds the
     * matching name, and only the page at the same index is visible. A page field that is still
     * null counts as hidden.
     */
    @Test
    public void modeTabsPublishWorkModeAndShowTheirPage() {
        DeviceMgtControlMainActivity a = open();
        int[] tabs = {R.id.ll_music, R.id.ll_color, R.id.ll_scene, R.id.ll_video};
        String[] modes = {"Music", "Color", "Scene", "Video"};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(modes[i], dp(devId, "21"));
            // Re-read on every pass so a page created by this click is seen.
            Fragment[] pages = {a.fragmentModelMusic, a.fragmentModelColor, a.fragmentModelScene, a.fragmentModelVideo};
            for (int j = 0; j < pages.length; j++) {
                assertEquals(modes[i] + " page " + j, i == j, pages[j] != null && pages[j].isVisible());
            }
        }
    }

    /**
     * Firmware 1.0.10 shows both the saturation presets and the brightness slider on the video
     * page (see videoPanelsFollowMcuVersionGates).
     */
    @Test
    public void videoBrightnessSaturationHdmi() {
        CloudStandIn.setFirmware(devId, 9, "1.0.10");
        View page = open().fragmentModelVideo.getView();
        TextView tip = page.findViewById(R.id.tv_hdmi_connect_tip);

        // Saturation preset 8 publishes 230 to dp 109 and becomes the selected preset.
        page.findViewById(R.id.ll_saturation_8).performClick();
        idle();
        assertEquals(230, dp(devId, "109"));
        assertTrue(page.findViewById(R.id.ll_saturation_8).isSelected());

        ((SeekBar) page.findViewById(R.id.sb_brightness)).setProgress(127);
        // The label follows the progress at once, while dp 22 only changes after the timer fires.
        assertEquals("50%", text(page, R.id.tv_brightness));
        waitForSliderTimer();
        assertEquals(127, dp(devId, "22"));

        // With only the input plugged, the input icon is on, the output icon off and the connect
        // tip still shown; once the output also reports Plugged the tip hides.
        CloudStandIn.reportDps(devId, "{\"110\":\"Plugged\"}");
        idle();
        assertEquals(R.mipmap.model_video_hdmi_inter_on, imageRes(page, R.id.iv_input_inter_off));
        assertEquals(R.mipmap.model_video_hdmi_inter_off, imageRes(page, R.id.iv_output_inter_off));
        assertEquals(View.VISIBLE, tip.getVisibility());
        CloudStandIn.reportDps(devId, "{\"111\":\"Plugged\"}");
        idle();
        assertEquals(R.mipmap.model_video_hdmi_inter_on, imageRes(page, R.id.iv_output_inter_off));
        assertEquals(View.GONE, tip.getVisibility());
    }

    /**
     * Firmware 1.0.6 is the version at which music mode shows MIC sensitivity.
     */
    @Test
    public void musicColoursSourceAndSensitivity() {
        CloudStandIn.setFirmware(devId, 9, "1.0.6");
        CloudStandIn.reportDps(devId, "{\"21\":\"Music\"}");
        View page = open().fragmentModelMusic.getView();
        ImageView swatch = page.findViewById(R.id.iv_current_color);

        // Dp 101 is a hex string of three hue digits followed by two pairs, so blue "0f06464" is
        // hue 0x0f0 = 240 with 0x64 = 100 in both pairs.
        page.findViewById(R.id.tv_color_blue).performClick();
        idle();
        assertEquals("0f06464", dp(devId, "101"));
        assertEquals(Color.BLUE, color(swatch));
        // Only the chosen preset wears the frame.
        assertTrue(page.findViewById(R.id.tv_color_blue).getForeground().getCurrent() instanceof LayerDrawable);
        assertFalse(page.findViewById(R.id.tv_color_red).getForeground().getCurrent() instanceof LayerDrawable);

        // The wheel: straight below the centre is hue 90, its rim full saturation.
        ColorPickerView wheel = page.findViewById(R.id.color_picker_view);
        // Touch coordinates are relative to the view, so its centre is half its width and half its
        // height.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        // Both points lie straight below the centre, and the release lies past the rim. The result
        // is "05a6464": hue 0x05a = 90 at full saturation.
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy + 1);
        touch(wheel, MotionEvent.ACTION_UP, cx, cy + wheel.getHeight());
        idle();
        assertEquals("05a6464", dp(devId, "101"));
        assertEquals(Color.HSVToColor(new float[]{90, 1, 1}), color(swatch));
        // Left of the centre is hue 180; half way out about half saturation.
        touch(wheel, MotionEvent.ACTION_DOWN, cx - wheel.getWidth() / 4f, cy);
        touch(wheel, MotionEvent.ACTION_UP, cx - wheel.getWidth() / 4f, cy);
        idle();
        // Hue must be exactly 0x0b4 = 180. Saturation is only bounded to 45–60 of 100, since a
        // quarter-width point lands near half.
        String hex = (String) dp(devId, "101");
        assertEquals("0b4", hex.substring(0, 3));
        int saturation = Integer.parseInt(hex.substring(3, 5), 16);
        assertTrue("saturation " + saturation, saturation >= 45 && saturation <= 60);

        ((SeekBar) page.findViewById(R.id.sb_brightness)).setProgress(127);
        assertEquals("50%", text(page, R.id.tv_brightness));

        // The sensitivity row shows for the MIC source and hides again for HDMI.
        page.findViewById(R.id.ll_out_mic).performClick();
        idle();
        assertEquals("MIC", dp(devId, "102"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_sensitivity).getVisibility());
        page.findViewById(R.id.ll_in_hdmi).performClick();
        idle();
        assertEquals("HDMI", dp(devId, "102"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_sensitivity).getVisibility());
    }

    /**
     * In Color mode the sub-tabs set dp 105 and swap the visible sub-page. Green publishes hue
     * 0x078 = 120, red 0x167 = 359. A brightness report of 127 updates only the shown Breath page,
     * leaving the hidden Static page at 100%.
     */
    @Test
    public void colourModesEachWithTheirPageAndReportsToTheShownOne() {
        CloudStandIn.reportDps(devId, "{\"21\":\"Color\"}");
        FragmentModelColor colour = open().fragmentModelColor;
        assertTrue(colour.ll_static.isSelected());
        assertTrue(colour.fragmentModelColorStatic.isVisible());

        colour.ll_breath.performClick();
        idle();
        assertEquals("Breath", dp(devId, "105"));
        assertTrue(colour.fragmentModelColorBreath.isVisible());
        assertFalse(colour.fragmentModelColorStatic.isVisible());
        View breath = colour.fragmentModelColorBreath.getView();
        breath.findViewById(R.id.tv_color_green).performClick();
        idle();
        assertEquals("0786464", dp(devId, "101"));
        CloudStandIn.reportDps(devId, "{\"22\":127}");
        idle();
        assertEquals("50%", text(breath, R.id.tv_brightness));
        assertEquals("100%", text(colour.fragmentModelColorStatic.getView(), R.id.tv_brightness));

        colour.ll_marquee.performClick();
        idle();
        assertEquals("Marquee", dp(devId, "105"));
        View marquee = colour.fragmentModelColorMarquee.getView();
        assertTrue(colour.fragmentModelColorMarquee.isVisible());
        marquee.findViewById(R.id.tv_color_red).performClick();
        idle();
        assertEquals("1676464", dp(devId, "101"));
        colour.ll_static.performClick();
        idle();
        assertEquals("Static", dp(devId, "105"));
    }

    /**
     * When the stored colour mode, here Gradient, has no tab of its own, the very first tap on
     * Breath must still publish.
     */
    @Test
    public void colourModeWithoutItsOwnButtonLetsTheFirstTapPublish() {
        CloudStandIn.reportDps(devId, "{\"21\":\"Color\",\"105\":\"Gradient\"}");
        FragmentModelColor colour = open().fragmentModelColor;
        colour.ll_breath.performClick();
        idle();
        assertEquals("Breath", dp(devId, "105"));
    }

    /**
     * After destroy only setUp's listener may remain, and a slider moved on the destroyed page
     * must produce no report. Passing both checks means the pages released their listeners and
     * stopped their timers.
     */
    @Test
    public void leavingTheControlScreenReleasesEveryPagesListener() {
        ActivityController<DeviceMgtControlMainActivity> c = openEveryPage();
        SeekBar videoBrightness = c.get().fragmentModelVideo.getView().findViewById(R.id.sb_brightness);
        c.destroy();
        assertEquals(1, CloudStandIn.listenerCount(devId)); // this test's own
        // the Music page's delayed version check and the Video page's slider timer are stopped
        idleFor(600);
        // Cleared after the wait so anything sent before destroy is not counted.
        reports.clear();
        videoBrightness.setProgress(127);
        waitForSliderTimer();
        assertTrue(reports.isEmpty());
    }

    /**
     * After every page has been shown and the activity rebuilt, the mode tabs must still publish.
     */
    @Test
    public void controlScreenComesBackAfterRecreation() {
        ActivityController<DeviceMgtControlMainActivity> c = openEveryPage();
        c.recreate();
        idleFor(600);
        c.get().findViewById(R.id.ll_music).performClick();
        idle();
        assertEquals("Music", dp(devId, "21"));
    }

    /**
     * Rainbow starts selected. Rows are clicked from last to first, so every click changes the
     * selection, ending back on Rainbow. After each click dp 103 holds the scene name and only
     * that row is selected.
     */
    @Test
    public void eachSceneIsPublishedAndShownAsChosen() {
        CloudStandIn.reportDps(devId, "{\"21\":\"Scene\"}");
        View page = open().fragmentModelScene.getView();
        int[] rows = {R.id.ll_rainbow, R.id.ll_fire, R.id.ll_read, R.id.ll_firework, R.id.ll_flow, R.id.ll_ball, R.id.ll_swing};
        String[] scenes = {"Rainbow", "Fire", "Read", "Fireworks", "Flow", "Ball", "Swing"};
        assertTrue(page.findViewById(R.id.ll_rainbow).isSelected());
        for (int i = rows.length - 1; i >= 0; i--) {
            page.findViewById(rows[i]).performClick();
            idle();
            assertEquals(scenes[i], dp(devId, "103"));
            for (int j = 0; j < rows.length; j++) {
                assertEquals(i == j, page.findViewById(rows[j]).isSelected());
            }
        }
    }

    /**
     * The settings screen shows the device id as serial, the MAC upper-cased and version 1.0.0,
     * and a rename commits on the IME done action. Below MCU 1.0.12, CEC shows an upgrade tip and
     * stays off. At 1.0.12 it sends true, and surround sends true only after confirmation.
     */
    @Test
    public void settingsShowRenameGateCecSurroundAndRemove() {
        DeviceMgtControlMainActivity a = open();
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(a).getNextStartedActivity();
        ActivityController<DeviceMgtControlSettingsActivity> c = Robolectric.buildActivity(DeviceMgtControlSettingsActivity.class, intent).setup();
        idle();
        DeviceMgtControlSettingsActivity s = c.get();
        assertEquals(devId, text(s, R.id.tv_device_sn));
        assertEquals(bean().getMac().toUpperCase(), text(s, R.id.tvMac));
        assertEquals("1.0.0", text(s, R.id.tvVersion).trim());
        EditText name = s.findViewById(R.id.et_device_rename);
        assertEquals("Lamp", name.getText().toString());
        name.setText("Desk lamp");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Desk lamp", bean().getName());

        // Below MCU 1.0.12 CEC shows the upgrade tip and stays off.
        Switch cec = s.findViewById(R.id.switch_cec_fun);
        cec.performClick();
        idle();
        assertFalse(cec.isChecked());
        assertEquals(false, dp(devId, "112"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.llCancel).performClick();

        CloudStandIn.setFirmware(devId, 9, "1.0.12");
        // Pause and resume make the screen pick up the firmware version changed while it was open.
        c.pause().resume();
        idle();
        cec.performClick();
        idle();
        assertEquals(true, dp(devId, "112"));
        Switch surround = s.findViewById(R.id.switch_surround_fun);
        surround.performClick();
        idle();
        assertEquals(false, dp(devId, "113"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.llConfirm).performClick();
        idle();
        assertEquals(true, dp(devId, "113"));
        // the device's own changes are shown, not asked about or sent back
        CloudStandIn.reportDps(devId, "{\"113\":false}");
        idle();
        CloudStandIn.reportDps(devId, "{\"113\":true}");
        idle();
        assertTrue(surround.isChecked());
        // No new dialog appeared, so device reports of dp 113 update the switch without asking for
        // confirmation.
        assertSame(confirm, ShadowDialog.getLatestDialog());

        // Removing the device clears its bean. relay hands the settings screen's result to the
        // control screen, which must then finish.
        s.findViewById(R.id.btnRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick();
        idle();
        assertNull(bean());
        relay(s, a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void offeredFirmwareUpgradedAndItsVersionUsed() {
        // An offered firmware makes open() pop the upgrade dialog carrying the offer's
        // description.
        CloudStandIn.offerFirmware(devId, 9, "1.0.12", "Adds CEC and surround sound");
        DeviceMgtControlMainActivity a = open();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Adds CEC and surround sound", ((TextView) offer.findViewById(R.id.tvDesc)).getText().toString());
        offer.findViewById(R.id.llUpgrade).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();

        ActivityController<DeviceMgtControlUpgradeActivity> started = Robolectric.buildActivity(DeviceMgtControlUpgradeActivity.class, intent).setup();
        idle();
        View root = started.get().getWindow().getDecorView();
        assertEquals(a.getString(R.string.device_mgt_upgrade_current, "1.0.0"), text(root, R.id.tvCurrentVersion));
        assertEquals(a.getString(R.string.device_mgt_upgrade_offered, "1.0.12"), text(root, R.id.tvNewVersion));
        root.findViewById(R.id.btnUpgrade).performClick();
        // 1200 ms of looper time lets the upgrade get going before its screen is left.
        idleFor(1200);

        // Left while the light upgrades: opening the light again opens the upgrade screen, which
        // follows the running upgrade to its end.
        started.pause().stop().destroy();
        // Opening the light while it upgrades goes straight to the upgrade screen.
        a = open();
        DeviceMgtControlUpgradeActivity u = Robolectric.buildActivity(DeviceMgtControlUpgradeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        root = u.getWindow().getDecorView();
        assertEquals(u.getString(R.string.device_mgt_upgrade_running), text(root, R.id.tvUpgradeStatus));
        assertEquals(View.VISIBLE, root.findViewById(R.id.pbUpgrade).getVisibility());
        assertFalse(root.findViewById(R.id.btnUpgrade).isEnabled());
        // 700 ms later progress reads 50. After 3000 ms more the upgrade is done at 1.0.12, with
        // the button still disabled.
        idleFor(700);
        assertEquals(u.getString(R.string.device_mgt_upgrade_progress, 50), text(root, R.id.tvUpgradeStatus));
        idleFor(3000);
        assertEquals(u.getString(R.string.device_mgt_upgrade_done, "1.0.12"), text(root, R.id.tvUpgradeStatus));
        assertFalse(u.findViewById(R.id.btnUpgrade).isEnabled());

        // Reuses the upgrade intent's deviceId for the settings screen, which now reports 1.0.12.
        DeviceMgtControlSettingsActivity s = Robolectric.buildActivity(DeviceMgtControlSettingsActivity.class, intent).setup().get();
        idle();
        assertEquals("1.0.12", text(s, R.id.tvVersion).trim());

        // Back on the control screen, a page opened now follows the stored MCU version (MIC
        // sensitivity needs 1.0.6).
        a.findViewById(R.id.ll_music).performClick();
        // Lets the music page's delayed version check run before MIC is chosen.
        idleFor(600);
        View music = a.fragmentModelMusic.getView();
        music.findViewById(R.id.ll_out_mic).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.ll_sensitivity).getVisibility());
    }

    /**
     * Saturation shows from 1.0.7 and the slider from 1.0.10. The plain connect tip shows only at
     * 1.0.12; earlier versions show the upgrade tip. Each pass opens a fresh screen after
     * setFirmware.
     */
    @Test
    public void videoPanelsFollowMcuVersionGates() {
        String[] versions = {"1.0.6", "1.0.7", "1.0.10", "1.0.12"};
        boolean[] saturation = {false, true, true, true};
        boolean[] slider = {false, false, true, true};
        for (int i = 0; i < versions.length; i++) {
            CloudStandIn.setFirmware(devId, 9, versions[i]);
            View page = open().fragmentModelVideo.getView();
            assertEquals(versions[i], saturation[i], page.findViewById(R.id.ll_brightness_saturation).getVisibility() == View.VISIBLE);
            assertEquals(versions[i], slider[i], page.findViewById(R.id.ll_brightness_seekbar).getVisibility() == View.VISIBLE);
            int tip = i == 3 ? R.string.device_mgt_hdmi_connect_tip : R.string.device_mgt_model_video_hdmi_connection_upgrade_tip;
            assertEquals(versions[i], page.getContext().getString(tip), text(page, R.id.tv_hdmi_connect_tip));
        }
    }

    /**
     * Three progress changes inside one tick send a single report carrying only the last value,
     * 127. A second wait adds nothing.
     */
    @Test
    public void brightnessDragSendsOnlyTheLastValueOncePerSecond() {
        View page = open().fragmentModelVideo.getView();
        SeekBar slider = page.findViewById(R.id.sb_brightness);
        reports.clear();
        slider.setProgress(50);
        slider.setProgress(100);
        slider.setProgress(127);
        waitForSliderTimer();
        assertEquals(List.of("{\"22\":127}"), reports);
        waitForSliderTimer();
        assertEquals(1, reports.size());
    }

    /**
     * A report carrying several dps must update the mask, slider, label and HDMI icons at once.
     * After a timer tick reports must still hold only that incoming report, so the slider moved by
     * the report does not echo 127 back.
     */
    @Test
    public void multiDpReportIsShownWithoutBeingSentBack() {
        DeviceMgtControlMainActivity a = open();
        View page = a.fragmentModelVideo.getView();
        reports.clear();
        CloudStandIn.reportDps(devId, "{\"21\":\"Video\",\"20\":false,\"22\":127,\"110\":\"Plugged\",\"111\":\"Plugged\"}");
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_mask).getVisibility());
        assertEquals("50%", text(page, R.id.tv_brightness));
        assertEquals(127, ((SeekBar) page.findViewById(R.id.sb_brightness)).getProgress());
        assertEquals(R.mipmap.model_video_hdmi_inter_on, imageRes(page, R.id.iv_input_inter_off));
        assertEquals(View.GONE, page.findViewById(R.id.tv_hdmi_connect_tip).getVisibility());
        waitForSliderTimer();
        assertEquals(1, reports.size());
    }

    /**
     * While offline the power tap fails: dp 20 stays true and a "Switch failure" toast appears.
     */
    @Test
    public void powerSwitchFailsWhileTheLightIsOffline() {
        DeviceMgtControlMainActivity a = open();
        CloudStandIn.setOnline(devId, false);
        idle();
        a.findViewById(R.id.ll_top_on_off).performClick();
        idle();
        assertEquals(true, dp(devId, "20"));
        assertEquals("Switch failure", toast());
    }

    /**
     * The upgrade screen is built directly from a deviceId extra. Its button is disabled while the
     * upgrade runs. Going offline midway shows the failure reason "device offline" and enables the
     * button again for a retry.
     */
    @Test
    public void upgradeThatLosesTheDeviceFailsAndCanBeRetried() {
        CloudStandIn.offerFirmware(devId, 9, "1.0.12", "");
        Intent intent = new Intent().putExtra("deviceId", devId);
        DeviceMgtControlUpgradeActivity u = Robolectric.buildActivity(DeviceMgtControlUpgradeActivity.class, intent).setup().get();
        idle();
        View upgrade = u.findViewById(R.id.btnUpgrade);
        assertTrue(upgrade.isEnabled());
        upgrade.performClick();
        assertFalse(upgrade.isEnabled());
        idleFor(1000);
        CloudStandIn.setOnline(devId, false);
        idleFor(1000);
        assertEquals(u.getString(R.string.device_mgt_upgrade_failed, "device offline"), text(u, R.id.tvUpgradeStatus));
        assertTrue(upgrade.isEnabled());
    }

    // ---- helpers

    private DeviceMgtControlMainActivity open() {
        // Opens the control screen for devId directly and waits 600 ms so its pages load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMgtControlMainActivity.class).putExtra("deviceId", devId);
        DeviceMgtControlMainActivity a = Robolectric.buildActivity(DeviceMgtControlMainActivity.class, intent).setup().get();
        idleFor(600);
        return a;
    }

    /** The control screen right after every mode page and colour mode has been shown. */
    private ActivityController<DeviceMgtControlMainActivity> openEveryPage() {
        // Music, Scene and Color are clicked, then Breath and Marquee inside Color, so each of
        // those pages exists before the test destroys or recreates the activity.
        ActivityController<DeviceMgtControlMainActivity> c = Robolectric.buildActivity(DeviceMgtControlMainActivity.class,
                new Intent().putExtra("deviceId", devId)).setup();
        idleFor(600);
        for (int tab : new int[]{R.id.ll_music, R.id.ll_scene, R.id.ll_color}) {
            c.get().findViewById(tab).performClick();
            idle();
        }
        c.get().fragmentModelColor.ll_breath.performClick();
        c.get().fragmentModelColor.ll_marquee.performClick();
        idle();
        return c;
    }

    /** The pages send slider values from a timer thread once a second of real time. */
    private static void waitForSliderTimer() {
        // Real sleep, because the timer runs on its own thread outside the looper; idle then runs
        // whatever that thread posted back.
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interruption fails the test rather than going on with the timer possibly not
            // fired.
            throw new AssertionError(e);
        }
        idle();
    }

    private DeviceBean bean() {
        // Null once the device has been removed, as asserted after removal.
        return TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
    }

    private static int imageRes(View root, int id) {
        // Uses Robolectric's shadow to give the resource id the ImageView's drawable was created
        // from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int color(ImageView swatch) {
        // The swatch's colour is the solid fill of its GradientDrawable background.
        return ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0; only the action and position are used. recycle returns the
        // event once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
