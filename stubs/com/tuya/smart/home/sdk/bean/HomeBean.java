// Stand-in for the outside home SDK: a home as the in-memory cloud sees it when asked.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;

public class HomeBean {
    private final long homeId;
    private final String name;
    private final List<DeviceBean> deviceList;
    private final List<GroupBean> groupList;
    private final List<SigMeshBean> sigMeshList;

    public HomeBean(long homeId, String name, List<DeviceBean> deviceList, List<GroupBean> groupList,
                    List<SigMeshBean> sigMeshList) {
        this.homeId = homeId;
        this.name = name;
        this.deviceList = new ArrayList<>(deviceList);
        this.groupList = new ArrayList<>(groupList);
        this.sigMeshList = new ArrayList<>(sigMeshList);
    }

    public long getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    /** The home's devices (not gateway sub-devices), a new ArrayList each time. */
    public List<DeviceBean> getDeviceList() {
        return new ArrayList<>(deviceList);
    }

    public List<SigMeshBean> getSigMeshList() {
        return new ArrayList<>(sigMeshList);
    }

    public List<GroupBean> getGroupList() {
        return new ArrayList<>(groupList);
    }
}
