package com.tuya.smart.camera.v2;

import com.tuya.smart.camera.toolkit.api.IStatEvent;

/**
 * The stat event CameraSdkProvider hands out when the camera SDK's builder has none: it records
 * nothing (IStatEvent declares no members that this code calls).
 */
public class DefaultStatEvent implements IStatEvent {
}
