// Stand-in for the outside camera SDK's log interface; this app calls none of its members.
package com.tuya.smart.camera.toolkit.api;

public interface ILog {
}
