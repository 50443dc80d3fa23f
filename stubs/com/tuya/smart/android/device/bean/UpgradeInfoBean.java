// Stand-in for the outside home SDK: one firmware of a device and what is on offer for it.
package com.tuya.smart.android.device.bean;

public class UpgradeInfoBean {
    private final int type;
    private final String currentVersion;
    private final String version;
    private final int upgradeStatus;
    private final String desc;

    public UpgradeInfoBean(int type, String currentVersion, String version, int upgradeStatus, String desc) {
        this.type = type;
        this.currentVersion = currentVersion;
        this.version = version;
        this.upgradeStatus = upgradeStatus;
        this.desc = desc;
    }

    /** 0 = main module, 9 = MCU. */
    public int getType() {
        return type;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    /** The offered version, or the current one when nothing is offered. */
    public String getVersion() {
        return version;
    }

    /** 0 = nothing to do, 1 = upgrade offered, 2 = upgrading. */
    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public String getDesc() {
        return desc;
    }
}
