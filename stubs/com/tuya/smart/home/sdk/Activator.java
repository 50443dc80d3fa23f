// Stand-in for the outside home SDK: pairing tokens (each bound to a home of the logged-in
// user) and the pairing of nearby devices.
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.IMultiModeActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;

public class Activator {
    Activator() {
    }

    public IMultiModeActivator newMultiModeActivator() {
        return new MultiModeActivator();
    }

    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        if (CloudStandIn.homeOfSession(homeId) == null) {
            String code = CloudStandIn.session == null ? "USER_SESSION_LOSS" : "HOME_NOT_EXIST";
            CloudStandIn.post(() -> callback.onFailure(code, "No home " + homeId + " of the logged-in user"));
            return;
        }
        String token = CloudStandIn.randomHex(8);
        CloudStandIn.tokens.put(token, homeId);
        CloudStandIn.post(() -> callback.onSuccess(token));
    }
}
