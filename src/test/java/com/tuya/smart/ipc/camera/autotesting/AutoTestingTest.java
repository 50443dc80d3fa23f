/*
 * Drives the camera auto-test screens under Robolectric against CloudStandIn and PlatformStandIn.
 * The tests cover routing into the module, the program, case, camera-choice and execute screens,
 * the failure messages, and the home list's camera row. Each test first signs in with a home and
 * clears the local repo. The helpers start a screen, follow the intent one activity started to
 * open the next screen, and read each RecyclerView row as its texts joined by '|'. Because rows
 * can arrive late, they poll until a condition on the rows holds.
 */
package com.tuya.smart.ipc.camera.autotesting;

import static com.tuya.appsdk.sample.AppTestSupport.assertStarted;
import static com.tuya.appsdk.sample.AppTestSupport.idle;
import static com.tuya.appsdk.sample.AppTestSupport.idleFor;
import static com.tuya.appsdk.sample.AppTestSupport.texts;
import static com.tuya.appsdk.sample.AppTestSupport.toast;
import static com.tuya.appsdk.sample.device.mgt.MgtTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.appsdk.sample.AppTestSupport;
import com.tuya.appsdk.sample.device.mgt.MgtTestSupport;
import com.tuya.appsdk.sample.device.mgt.control.activity.DeviceMgtControlMainActivity;
import com.tuya.appsdk.sample.main.MainActivity;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.smart.android.network.PlatformStandIn;
import com.tuya.smart.home.sdk.CloudStandIn;
import com.tuya.smart.ipc.camera.autotest.R;
import com.tuya.smart.ipc.camera.autotesting.activity.AutoCameraTestCasesListActivity;
import com.tuya.smart.ipc.camera.autotesting.activity.AutoCameraTestingChoiceDeviceActivity;
import com.tuya.smart.ipc.camera.autotesting.activity.AutoCameraTestingExecuteActivity;
import com.tuya.smart.ipc.camera.autotesting.activity.AutoCameraTestingProgramListActivity;
import com.tuya.smart.ipc.camera.autotesting.data.Repo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The camera auto-test module. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestingTest {

    /**
     * The home made at sign-in; the tests add cameras and lights to it through CloudStandIn.
     */
    private long homeId;

    @Before
    public void setUp() {
        homeId = MgtTestSupport.signInWithHome();
        PlatformStandIn.reset();
        Repo.INSTANCE.getLocalRepo().destroy(); // as at a new start of the app
    }

    @Test
    public void routeOpensBundledOrPlatformProgramsAndTheCaseItemListsEveryCase() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A panel name other than auto_test_camera_panel must start no activity.
        new AutoTestingApp().route(host, "some_other_panel", new Bundle(), 0);
        assertNull(shadowOf(host).getNextStartedActivity());

        // "Cases" tapped at once, while the bundled programs load (the asset files are held busy
        // until both screens are open): each program and case is listed once.
        Activity local, cases;
        synchronized (context().getAssets()) {
            new AutoTestingApp().route(host, "auto_test_camera_panel", new Bundle(), 0);
            local = next(host, AutoCameraTestingProgramListActivity.class);
            Toolbar toolbar = local.findViewById(R.id.autotest_toolbar);
            assertEquals("Cases", toolbar.getMenu().findItem(R.id.manba_action_choice).getTitle().toString());
            toolbar.getMenu().performIdentifierAction(R.id.manba_action_choice, 0);
            cases = next(local, AutoCameraTestCasesListActivity.class);
        }
        // These checks run only after the monitor is released so the loads can finish; exactly two
        // program rows and four case rows show that the overlapping loads listed nothing twice.
        List<String> rows = rowsWhen(local, r -> !r.isEmpty());
        assertEquals(2, rows.size());
        // startsWith leaves room for more texts after the counts, and the row itself is the
        // failure message.
        assertTrue(rows.get(0), rows.get(0).startsWith("Basic functions|Rounds: 1 · Cases: 2"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Stability|Rounds: 2 · Cases: 2 · Runs per case and round: 2"));
        rows = rowsWhen(cases, r -> !r.isEmpty());
        assertEquals(4, rows.size());
        assertEquals("Status indicator|ID:case_indicator|Turn the status light off and on again", rows.get(0));
        assertEquals("Motion sensitivity|ID:case_motion|Set high motion sensitivity, then medium", rows.get(3));
        // Row 1, Stability, must open a case list holding only its own two cases.
        click(local, 1);
        assertEquals(2, rowsWhen(next(local, AutoCameraTestCasesListActivity.class), r -> !r.isEmpty()).size());

        platformProgram("p1", "Night shift", 1, 1);
        Bundle remote = new Bundle();
        remote.putBoolean("remote", true);
        // remote set to true in the bundle switches the program list to PlatformStandIn's
        // programs, so only Night shift is listed.
        new AutoTestingApp().route(host, "auto_test_camera_panel", remote, 0);
        assertEquals("[Night shift|Rounds: 1 · Cases: 1 · Runs per case and round: 1]",
                rowsWhen(next(host, AutoCameraTestingProgramListActivity.class), r -> !r.isEmpty()).toString());

    }

    @Test
    public void programOpensItsCasesAndACaseTheChoiceOfTheHomesCameras() {
        // One online camera, one light and one offline camera are added, and the choice screen
        // must list both cameras with their status and leave out the light.
        CloudStandIn.addCamera(homeId, "Porch cam", true);
        CloudStandIn.addLight(homeId, "Desk light", true);
        CloudStandIn.addCamera(homeId, "Garage cam", false);
        Activity programs = start(AutoCameraTestingProgramListActivity.class);
        // Waits for the two bundled programs before tapping the first one, Basic functions.
        rowsWhen(programs, r -> r.size() == 2);
        click(programs, 0);
        Activity cases = next(programs, AutoCameraTestCasesListActivity.class);
        assertEquals("[Status indicator|ID:case_indicator|Turn the status light off and on again, "
                + "Image flip|ID:case_flip|Flip the picture and back]", rowsWhen(cases, r -> r.size() == 2).toString());

        // Row 1, Image flip, leads to the camera choice, and the execute screen's Program row then
        // names that case.
        click(cases, 1);
        Activity choice = next(cases, AutoCameraTestingChoiceDeviceActivity.class);
        assertEquals("[Porch cam|Online, Garage cam|Offline]", rowsWhen(choice, r -> !r.isEmpty()).toString());
        click(choice, 0);
        assertTrue(rowsWhen(next(choice, AutoCameraTestingExecuteActivity.class),
                r -> r.contains("Test information")).contains("Program|Image flip"));

        ((Toolbar) cases.findViewById(R.id.autotest_toolbar)).getMenu().performIdentifierAction(R.id.autotest_action_run, 0);
        // The toolbar run action on the case list is expected to run the whole program, so Program
        // shows Basic functions rather than a case.
        choice = next(cases, AutoCameraTestingChoiceDeviceActivity.class);
        click(choice, 0);
        assertTrue(rowsWhen(next(choice, AutoCameraTestingExecuteActivity.class),
                r -> r.contains("Test information")).contains("Program|Basic functions"));

        // Opened without the extras that go() puts in, the choice screen toasts and finishes.
        Activity bare = start(AutoCameraTestingChoiceDeviceActivity.class);
        assertEquals("Illegal argument", toast());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void executeProgramLogsStepsThenReportsPassOrFailureWithStability() {
        // addCamera returns the device id that execute passes on.
        String cam = CloudStandIn.addCamera(homeId, "Porch cam", true);
        Activity run = execute(AutoCameraTestingExecuteActivity.TYPE_LOCAL_PROGRAM, "prog_basic", cam);
        List<String> report = rowsWhen(run, r -> r.contains("Test information"));
        assertTrue(report.contains("Camera|Porch cam"));
        assertTrue(report.contains("Program|Basic functions"));
        assertTrue(report.contains("Status indicator|Passed"));
        assertTrue(report.contains("Image flip|Passed"));
        // Read against the other reports, the two numbers are failures and runs: Image flip failed
        // 0 of 1 run.
        assertTrue(report.contains("Image flip|0|1"));
        // There is no Failures section when every case passed.
        assertFalse(report.contains("Failures"));

        // The camera ignores writes to dp 108, so the Night vision step that waits for dp 108 to
        // report 2 cannot pass.
        CloudStandIn.ignoreDp(cam, "108");
        run = execute(AutoCameraTestingExecuteActivity.TYPE_LOCAL_PROGRAM, "prog_stability", cam);
        // The log is read while the first step is still waiting, before any timeout.
        List<String> log = rowsWhen(run, r -> r.contains("Step 1: dp 108 = 2"));
        assertEquals("[Start Stability on Porch cam, Case Night vision, Step 1: dp 108 = 2]", log.toString());
        // Stability has 2 rounds with 2 runs per case and round, so Night vision's 4 runs each
        // time out after 3000 ms, 12000 ms in all, which fits within 15000.
        idleFor(15000);
        report = rows(run);
        assertTrue(report.contains("Night vision|Failed"));
        assertTrue(report.contains("Motion sensitivity|Passed"));
        assertTrue(report.contains("Night vision|4|4"));
        assertTrue(report.contains("Motion sensitivity|0|4"));
        // There is one failure line per failed run, 2 rounds × 2 runs = 4, each with code -10005.
        assertEquals(4, report.stream()
                .filter("Night vision|-10005|dp 108 did not report 2 within 3000 ms"::equals).count());
    }

    @Test
    public void choosingACameraWithNoStoredHomeEndsItsLoading() {
        // Clears the stored home and CloudStandIn, then logs in an account with no home, so the
        // choice screen has nothing to list.
        HomeModel.INSTANCE.clear(context());
        CloudStandIn.reset();
        AppTestSupport.loggedIn("1", "bob@example.com", "pw-bob"); // an account with no home
        Activity choice = choose();
        // A single child of the content view, with an empty list, shows that no loading view is
        // left over once the empty result came.
        assertEquals(1, ((ViewGroup) choice.findViewById(android.R.id.content)).getChildCount());
        assertEquals(0, list(choice).getChildCount());

        CloudStandIn.reset(); // the home list can't be had
        choice = choose();
        // With no account the home list fails, the error is toasted, and loading still ends.
        assertEquals("Not logged in", toast());
        assertEquals(1, ((ViewGroup) choice.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void cameraRowOfTheHomeListOpensTheModuleALightItsControlScreen() {
        CloudStandIn.addCamera(homeId, "Porch cam", true);
        CloudStandIn.addLight(homeId, "Desk light", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home list load the two devices added above.
        idleFor(100);
        RecyclerView list = home.findViewById(com.tuya.appsdk.sample.R.id.rvList);
        // Row 0 is the camera, which was added first, and row 1 is the light.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        next(home, AutoCameraTestingProgramListActivity.class);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertStarted(home, DeviceMgtControlMainActivity.class);
    }

    @Test
    public void platformFailureIsShownInsteadOfTheList() {
        platformProgram("p1", "Night shift", 1, 1);
        // Makes the platform request fail, so the message view shows the code and text in place of
        // rows.
        PlatformStandIn.fail("Server down");
        Intent intent = new Intent(context(), AutoCameraTestingProgramListActivity.class).putExtra("remote", true);
        // remote set to true as an intent extra selects platform programs, as the Bundle does in
        // route.
        Activity programs = start(AutoCameraTestingProgramListActivity.class, intent);
        idleFor(100);
        TextView message = programs.findViewById(R.id.auto_testing_msg_tv);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Loading failed: -10001 Server down", message.getText().toString());
        assertTrue(rows(programs).isEmpty());
    }

    @Test
    public void singleCaseOnAnOfflineCameraFailsOnceWithTheDevicesError() {
        // On an offline camera the single case fails once, and its failure carries code 11001 and
        // device offline.
        String cam = CloudStandIn.addCamera(homeId, "Garage cam", false);
        List<String> report = rowsWhen(execute(AutoCameraTestingExecuteActivity.TYPE_LOCAL_CASE, "case_flip", cam),
                r -> r.contains("Test information"));
        assertTrue(report.contains("Program|Image flip"));
        assertTrue(report.contains("Image flip|Failed"));
        assertTrue(report.contains("Image flip|1|1"));
        assertTrue(report.contains("Image flip|11001|device offline"));
    }

    @Test
    public void platformProgramRunsFromThePlatformRepeatCountTimes() {
        String cam = CloudStandIn.addCamera(homeId, "Porch cam", true);
        // repeatCount 3 with repeatLinkCount 1 gives the OSD case 3 runs, as OSD|0|3 shows.
        platformProgram("p7", "Night shift", 3, 1);
        List<String> report = rowsWhen(execute(AutoCameraTestingExecuteActivity.TYPE_PLATFORM_PROGRAM, "p7", cam),
                r -> r.contains("Test information"));
        assertTrue(report.contains("Program|Night shift"));
        assertTrue(report.contains("OSD|Passed"));
        assertTrue(report.contains("OSD|0|3"));
        // A bundled program id asked of the platform is not found there, so the screen shows a
        // load error as its only row.
        assertEquals("[Loading failed: -10001 No program prog_basic]", rowsWhen(
                execute(AutoCameraTestingExecuteActivity.TYPE_PLATFORM_PROGRAM, "prog_basic", cam),
                r -> !r.isEmpty()).toString());
    }

    /**
     * With the zh qualifier, the first bundled program's name is expected in Chinese.
     */
    @Test
    @Config(qualifiers = "zh")
    public void bundledProgramsFollowTheLanguage() {
        Activity programs = start(AutoCameraTestingProgramListActivity.class);
        List<String> rows = rowsWhen(programs, r -> r.size() == 2);
        assertTrue(rows.get(0), rows.get(0).startsWith("基础功能|"));
    }

    // ---- helpers

    private static void platformProgram(String id, String name, int repeatCount, int repeatLinkCount) {
        // Adds the OSD case, whose two steps set dp 104 to false and then true, and then a program
        // holding only that case.
        PlatformStandIn.addCase("c-osd", "OSD", "Hide and show the time stamp",
                "[{\"dpId\":\"104\",\"value\":false},{\"dpId\":\"104\",\"value\":true}]");
        PlatformStandIn.addProgram(id, name, repeatCount, repeatLinkCount, "c-osd");
    }

    private static Activity execute(int type, String id, String devId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // go builds the execute intent on host, and next then starts the screen from the intent
        // that host recorded.
        AutoCameraTestingExecuteActivity.go(host, type, id, devId);
        return next(host, AutoCameraTestingExecuteActivity.class);
    }

    private static Activity choose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AutoCameraTestingChoiceDeviceActivity.go(host, AutoCameraTestingExecuteActivity.TYPE_LOCAL_PROGRAM, "prog_basic");
        Activity choice = next(host, AutoCameraTestingChoiceDeviceActivity.class);
        // Gives the device list time to load.
        idleFor(100);
        return choice;
    }

    private static Activity start(Class<? extends Activity> screen) {
        return start(screen, new Intent(context(), screen));
    }

    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Activity next(Activity from, Class<? extends Activity> screen) {
        // assertStarted gives the intent from last started, and building the activity from it
        // carries its extras to the new screen.
        return start(screen, assertStarted(from, screen));
    }

    private static void click(Activity activity, int row) {
        // Waits until the row exists, since the list may still be loading.
        rowsWhen(activity, r -> r.size() > row);
        list(activity).getChildAt(row).performClick();
    }

    /** The rows of the screen's list once they fit (the bundled source loads on its own thread). */
    private static List<String> rowsWhen(Activity activity, Predicate<List<String>> ready) {
        List<String> rows = rows(activity);
        // Polls up to 100 times, 20 ms of real sleep plus 10 ms of idle each time, about 2 s,
        // before the final assert fails and shows the last rows.
        for (int i = 0; i < 100 && !ready.test(rows); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            idleFor(10);
            rows = rows(activity);
        }
        assertTrue(rows.toString(), ready.test(rows));
        return rows;
    }

    /** Lays the list out and gives each row's shown texts joined by '|'. */
    private static List<String> rows(Activity activity) {
        idle();
        RecyclerView rv = list(activity);
        // A fixed exact size of 1080 by 20000 px lays out every row these tests produce, since
        // RecyclerView only creates children for rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // texts gives the shown strings of one row's views, joined here as in Porch
            // cam|Online.
            rows.add(String.join("|", texts(rv.getChildAt(i))));
        }
        return rows;
    }

    private static RecyclerView list(Activity activity) {
        View rv = activity.findViewById(R.id.auto_testing_rv);
        // The device choice screen uses auto_testing_device_rv and the other screens use
        // auto_testing_rv.
        return (RecyclerView) (rv != null ? rv : activity.findViewById(R.id.auto_testing_device_rv));
    }
}
