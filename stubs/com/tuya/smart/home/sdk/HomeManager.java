// Stand-in for the outside home SDK: the logged-in user's homes in the in-memory cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeManager {
    HomeManager() {
    }

    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        if (CloudStandIn.session == null) {
            CloudStandIn.post(() -> callback.onError("USER_SESSION_LOSS", "Not logged in"));
            return;
        }
        List<HomeBean> list = new ArrayList<>();
        for (CloudStandIn.Home h : CloudStandIn.homes.values()) {
            // Only homes whose owner is the session's account are listed, while the real SDK also
            // lists homes the user has joined as a member.
            if (h.owner == CloudStandIn.session) {
                list.add(CloudStandIn.homeBean(h));
            }
        }
        CloudStandIn.post(() -> callback.onSuccess(list));
    }

    /** Location and rooms are not kept. */
    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                           ITuyaHomeResultCallback callback) {
        if (CloudStandIn.session == null) {
            CloudStandIn.post(() -> callback.onError("USER_SESSION_LOSS", "Not logged in"));
        } else if (name == null || name.trim().isEmpty()) {
            CloudStandIn.post(() -> callback.onError("PARAM_ERROR", "Home name is empty"));
        } else {
            HomeBean bean = CloudStandIn.homeBean(CloudStandIn.createHome(name));
            CloudStandIn.post(() -> callback.onSuccess(bean));
        }
    }
}
