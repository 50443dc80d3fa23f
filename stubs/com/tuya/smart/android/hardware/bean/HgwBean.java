// Stand-in for the outside SDK: a LAN gateway as the hardware service keeps it (no vendor code).
package com.tuya.smart.android.hardware.bean;

public class HgwBean {
    private String gwId;
    private String ip;
    private int port;
    private String version;
    private String registerDevId;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRegisterDevId() {
        return registerDevId;
    }

    public void setRegisterDevId(String registerDevId) {
        this.registerDevId = registerDevId;
    }
}
