// Stand-in for the outside home SDK: what a SIG mesh reports.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;

public interface IMeshDevListener {
    void onStatusChanged(List<String> online, List<String> offline, String gwId);

    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);

    void onDpUpdate(String nodeId, String dps, boolean isFromLocal);

    void onRemoved(String devId);

    void onRawDataUpdate(byte[] bytes);
}
