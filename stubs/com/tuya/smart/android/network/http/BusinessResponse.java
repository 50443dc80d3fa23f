// Stand-in for the outside SDK's network layer: how a request to the server ended (the app reads
// nothing of it).
package com.tuya.smart.android.network.http;

public class BusinessResponse {
}
