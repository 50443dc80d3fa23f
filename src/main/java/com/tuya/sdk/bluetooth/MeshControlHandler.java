package com.tuya.sdk.bluetooth;

import com.tuya.sdk.sigmesh.bean.ControlMessage;

/**
 * Encoding works on raw bytes, while sending takes a ControlMessage object.
 */
public interface MeshControlHandler {

    /**
     * 编码控制报文
     *
     * @param origData 原始报文
     * @return 编码后的报文
     */
    byte[] encode(byte origData[]);

    /**
     * 发送报文
     *
     * @param controlMessage 报文
     */
    void sendMessage(ControlMessage controlMessage);
}
