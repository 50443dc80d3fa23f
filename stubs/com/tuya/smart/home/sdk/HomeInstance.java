// Stand-in for the outside home SDK: one home of the in-memory cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

public class HomeInstance {
    private final long homeId;

    HomeInstance(long homeId) {
        this.homeId = homeId;
    }

    /** The home with its devices and groups, if it is the logged-in user's. */
    public void getHomeDetail(ITuyaHomeResultCallback callback) {
        CloudStandIn.Home h = CloudStandIn.homeOfSession(homeId);
        if (h == null) {
            String code = CloudStandIn.session == null ? "USER_SESSION_LOSS" : "HOME_NOT_EXIST";
            CloudStandIn.post(() -> callback.onError(code, "Home not found"));
            return;
        }
        HomeBean bean = CloudStandIn.homeBean(h);
        CloudStandIn.loadedHome = h;
        CloudStandIn.post(() -> callback.onSuccess(bean));
    }
}
