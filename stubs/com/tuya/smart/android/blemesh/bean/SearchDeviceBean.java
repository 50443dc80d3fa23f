// Stand-in for the outside SDK's mesh search result; this app only passes it along.
package com.tuya.smart.android.blemesh.bean;

public class SearchDeviceBean {
}
