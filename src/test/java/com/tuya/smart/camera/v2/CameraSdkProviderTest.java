/*
 * Checks how CameraSdkProvider picks its IStatEvent and ILog: the ones set on
 * CameraSDKManager.Builder() are used, and otherwise DefaultStatEvent and DefaultLog.
 */
package com.tuya.smart.camera.v2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tuya.smart.camera.CameraSDKManager;
import com.tuya.smart.camera.toolkit.api.ILog;
import com.tuya.smart.camera.toolkit.api.IStatEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraSdkProviderTest {
    @Before
    public void setUp() {
        // Static fields and the builder's parts are cleared before each test, because a stat
        // event, once found, is kept across calls.
        CameraSdkProvider.statEvent = null;
        CameraSdkProvider.builder = null;
        CameraSDKManager.Builder().setIStatEvent(null).setILog(null);
    }

    @Test
    public void builderPartsUsedWhenSetDefaultsOtherwise() {
        IStatEvent stat = new IStatEvent() { };
        ILog log = new ILog() { };
        CameraSDKManager.Builder().setIStatEvent(stat).setILog(log);
        assertSame(stat, CameraSdkProvider.getStatEvent());
        assertSame(log, CameraSdkProvider.getLog());

        CameraSDKManager.Builder().setIStatEvent(null).setILog(null);
        // The stat event stays the same after the builder's one is cleared, while getLog falls
        // back to DefaultLog, so only the stat event is cached.
        assertSame(stat, CameraSdkProvider.getStatEvent()); // looked up once
        assertTrue(CameraSdkProvider.getLog() instanceof DefaultLog);
    }

    @Test
    public void defaultStatEventWithoutBuilderOne() {
        assertTrue(CameraSdkProvider.getStatEvent() instanceof DefaultStatEvent);
    }
}
