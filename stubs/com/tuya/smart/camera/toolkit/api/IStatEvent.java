// Stand-in for the outside camera SDK's statistics interface; this app calls none of its members.
package com.tuya.smart.camera.toolkit.api;

public interface IStatEvent {
}
