// Stand-in for the outside home SDK: SIG mesh access. The stand-in's homes hold no mesh, so
// the list is always empty and no mesh ever reports to a listener.
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;

public class SigMesh {
    SigMesh() {
    }

    public void registerMeshDevListener(IMeshDevListener listener) {
    }

    public void startClient(SigMeshBean bean) {
    }

    public List<SigMeshBean> getSigMeshList() {
        return new ArrayList<>();
    }
}
