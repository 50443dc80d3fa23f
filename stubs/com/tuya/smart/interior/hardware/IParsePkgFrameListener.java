// Stand-in for the outside SDK's frame listener: told of each frame the gateway service sends.
package com.tuya.smart.interior.hardware;

public interface IParsePkgFrameListener {
    void onParsePkgFrame(String gwId, int type, byte[] data);
}
