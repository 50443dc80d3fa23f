// Stand-in for the outside SDK's mesh control message; this app only passes it along.
package com.tuya.sdk.sigmesh.bean;

public class ControlMessage {
}
