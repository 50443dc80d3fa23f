/*
 * Supplies stat-event and log implementations taken from a lazily created CameraSDKManager
 * builder, falling back to default implementations when the builder has none set.
 */
package com.tuya.smart.camera.v2;

import com.tuya.smart.camera.CameraSDKManager;
import com.tuya.smart.camera.toolkit.api.ILog;
import com.tuya.smart.camera.toolkit.api.IStatEvent;

public class CameraSdkProvider {

    public static IStatEvent statEvent;
    public static CameraSDKManager.Builder builder;

    public static IStatEvent getStatEvent() {
        if (statEvent == null) {
            IStatEvent builderStatEvent = getBuilder().getIStatEvent();
            // The chosen stat event is cached, whereas getLog asks the builder on every call and
            // creates a new DefaultLog each time none is set.
            statEvent = builderStatEvent != null ? builderStatEvent : new DefaultStatEvent();
        }

        return statEvent;
    }

    public static ILog getLog() {
        ILog log = getBuilder().getILog();
        return log != null ? log : new DefaultLog();
    }


    public static CameraSDKManager.Builder getBuilder() {
        if (builder == null) {
            builder = CameraSDKManager.Builder();
        }
        return builder;
    }
}
