// Stand-in for the outside home SDK's entry point: every accessor works on the in-memory cloud
// of CloudStandIn (usable before init, e.g. from static initialisers). Callbacks are posted to
// the main looper.
package com.tuya.smart.home.sdk;

import android.app.Application;
import android.util.Log;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaOta;

public class TuyaHomeSdk {
    private static final DataManager DATA = new DataManager();
    private static final HomeManager HOMES = new HomeManager();
    private static final UserManager USERS = new UserManager();
    private static final BleManager BLE = new BleManager();
    private static final BleOperator BLE_OPERATOR = new BleOperator();
    private static final SigMesh SIG_MESH = new SigMesh(null);
    private static final Activator ACTIVATOR = new Activator();

    /**
     * Only the Application is stored and a line is logged, so no app key or secret is read and
     * nothing is set up; the real SDK's init does prepare the SDK to reach its cloud.
     */
    public static void init(Application app) {
        TuyaSmartSdk.setApplication(app);
        Log.i(CloudStandIn.TAG, "home SDK stand-in set up for " + app.getPackageName());
    }

    public static DataManager getDataInstance() {
        return DATA;
    }

    public static HomeManager getHomeManagerInstance() {
        return HOMES;
    }

    public static HomeInstance newHomeInstance(long homeId) {
        return new HomeInstance(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new DeviceInstance(devId);
    }

    public static ITuyaOta newOTAInstance(String devId) {
        return new OtaInstance(devId);
    }

    public static UserManager getUserInstance() {
        return USERS;
    }

    public static BleManager getBleManager() {
        return BLE;
    }

    public static BleOperator getBleOperator() {
        return BLE_OPERATOR;
    }

    public static SigMesh newSigMeshDeviceInstance(String meshId) {
        return new SigMesh(meshId);
    }

    public static SigMesh getTuyaSigMeshClient() {
        return SIG_MESH;
    }

    public static SigMesh getSigMeshInstance() {
        return SIG_MESH;
    }

    public static Activator getActivator() {
        return ACTIVATOR;
    }

    public static Activator getActivatorInstance() {
        return ACTIVATOR;
    }

    public static GatewayInstance newGatewayInstance(String gwId) {
        return new GatewayInstance(gwId);
    }
}
