// Stand-in for the outside home SDK: SIG mesh access. An instance for one mesh takes its
// listener and lets it go again; the client (no mesh of its own) lists the meshes of the home
// loaded last and starts one, which brings the mesh's devices online and reports them to the
// mesh's listeners.
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;

public class SigMesh {
    private final String meshId;

    SigMesh(String meshId) {
        this.meshId = meshId;
    }

    private IMeshDevListener listener;

    public void registerMeshDevListener(IMeshDevListener listener) {
        this.listener = listener;
        CloudStandIn.addOnce(CloudStandIn.meshListeners, meshId, listener);
    }

    public void unRegisterMeshDevListener() {
        CloudStandIn.removeFrom(CloudStandIn.meshListeners, meshId, listener);
        listener = null;
    }

    public void startClient(SigMeshBean bean) {
        String meshId = bean.getMeshId();
        CloudStandIn.postDelayed(() -> {
            List<String> online = new ArrayList<>();
            for (Device d : new ArrayList<>(CloudStandIn.devices.values())) {
                if (meshId.equals(d.meshId) && !d.online) {
                    CloudStandIn.setOnline(d.bean.devId, true);
                    online.add(d.bean.devId);
                }
            }
            if (online.isEmpty()) {
                return;
            }
            for (IMeshDevListener l : new ArrayList<>(CloudStandIn.meshListeners.getOrDefault(meshId, new ArrayList<>()))) {
                l.onStatusChanged(online, new ArrayList<>(), meshId);
            }
        }, CloudStandIn.BLE_CONNECT_MS);
    }

    public List<SigMeshBean> getSigMeshList() {
        CloudStandIn.Home h = CloudStandIn.loadedHome;
        return h == null ? new ArrayList<>() : CloudStandIn.meshes(h);
    }
}
