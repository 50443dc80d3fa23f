// Stand-in for the outside home SDK: a SIG mesh of a home.
package com.tuya.smart.sdk.bean;

public class SigMeshBean {
    private final String meshId;

    public SigMeshBean(String meshId) {
        this.meshId = meshId;
    }

    public String getMeshId() {
        return meshId;
    }
}
