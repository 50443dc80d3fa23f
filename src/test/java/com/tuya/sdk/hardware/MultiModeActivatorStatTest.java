/*
 * Checks MultiModeActivatorStat through a fake ITuyaLogPlugin registered in PluginManager before
 * each test and removed after it. The fake writes each begin, track, end and event call as one
 * string into calls, keeping only the fields the tests check, so each test compares the whole
 * ordered list at once. The cases are a full session, a mode with no mapping, and calls made with
 * no plugin registered.
 */
package com.tuya.sdk.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.interior.log.ITuyaLogPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MultiModeActivatorStatTest {
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        PluginManager.registerService(ITuyaLogPlugin.class, new ITuyaLogPlugin() {
            @Override
            public void beginEvent(String eventId, String traceId, Map<String, Object> pub, Map<String, Object> priv) {
                calls.add("begin " + traceId + " " + pub.get("type"));
            }

            @Override
            public void trackEvent(String traceId, Map<String, Object> pub, Map<String, Object> priv) {
                calls.add("track " + traceId + " " + priv.get("step"));
            }

            @Override
            public void endEvent(String traceId, Map<String, Object> pub, Map<String, Object> priv) {
                calls.add("end " + traceId + " " + pub.get("config_result") + " " + pub.get("msg"));
            }

            @Override
            public void event(String eventId, Map<String, Object> params) {
                calls.add("event " + eventId + " " + params.get("type"));
            }
        });
    }

    @After
    public void tearDown() {
        // Removed after each test so the static registry does not hand this fake to later tests.
        PluginManager.unregisterService(ITuyaLogPlugin.class);
    }

    @Test
    public void sessionReachesPluginWithOneTraceIdThenClears() {
        MultiModeActivatorStat stat = new MultiModeActivatorStat();
        stat.startSession("tok", 301);
        // Read first, because reportConfigResult is expected to set traceId back to null.
        String id = stat.traceId;
        stat.reportStep("scan");
        stat.reportConfigResult(false, "timeout");
        // After the end call, this step is expected not to reach the plugin.
        stat.reportStep("late");

        assertNotNull(id);
        assertNull(stat.traceId);
        // Mode 301 gives type wifi_config_ble_wifi_2, all three calls share the one id, and false
        // with timeout gives config_result failure.
        assertEquals(Arrays.asList("begin " + id + " wifi_config_ble_wifi_2", "track " + id + " scan",
                "end " + id + " failure timeout"), calls);
    }

    @Test
    public void unknownModeSendsNothing_stepEventsNeedNoSession() {
        MultiModeActivatorStat stat = new MultiModeActivatorStat();
        // 999 has no mapping, so no session starts and none of the four calls reaches the plugin.
        stat.startSession("tok", 999);
        stat.reportTokenType("tok", 999);
        stat.reportStepEvent("tok", "s", 999, "pid", "uuid");
        stat.reportTimedEvent("tok", 5, 999, "pid", "uuid");
        assertNull(stat.traceId);
        assertEquals(0, calls.size());

        // A step event needs no startSession, and mode 304 gives type wifi_config_ble_wifi_3.
        stat.reportStepEvent("tok", "s", 304, "pid", "uuid");
        assertEquals(Arrays.asList("event " + MultiModeActivatorStat.STEP_EVENT + " wifi_config_ble_wifi_3"), calls);
    }

    @Test
    public void withoutPluginNothingFails() {
        // With no plugin, PluginManager.service gives null, so the test only asks that no call
        // throws and that no trace id stays.
        PluginManager.unregisterService(ITuyaLogPlugin.class);
        MultiModeActivatorStat stat = new MultiModeActivatorStat();
        stat.startSession("tok", 101);
        stat.reportStep("scan");
        stat.reportTokenType("tok", 413);
        stat.reportConfigResult(true, null);
        assertNull(stat.traceId);
    }
}
