// Stand-in for the outside home SDK: a SIG mesh of a home (the stand-in's homes hold none).
package com.tuya.smart.sdk.bean;

public class SigMeshBean {
    private String meshId;

    public String getMeshId() {
        return meshId;
    }
}
