package com.tuya.smart.camera.v2;

import com.tuya.smart.camera.toolkit.api.ILog;

/**
 * The log CameraSdkProvider hands out when the camera SDK's builder has none: it writes nothing
 * (ILog declares no members that this code calls).
 */
public class DefaultLog implements ILog {
}
