package com.tuya.sdk.hardware;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.hardware.IParsePkgFrameListener;

import java.util.List;

/**
 * The LAN gateway service: gateways added here get frames over the LAN (GwTransferModel), and
 * gateways' broadcasts are heard while the service runs (GwBroadcastMonitorModel). Callbacks and
 * listeners are called on the main looper.
 */
public interface HardwareService {

    /** The outcome of one sendFrame. */
    interface FrameCallback {
        void onSuccess();

        void onFailure(String code, String error);
    }

    /**
     * A listener of the transfer model; removeDataListener drops it from whichever list holds it.
     */
    interface DataListener {
    }

    /** Told when the transfer side starts or stops. */
    interface TransferListener extends DataListener {
        void onTransferStateChanged(boolean running);
    }

    /** Told when a gateway is added to or deleted from the transfer model. */
    interface DeviceListener extends DataListener {
        void onHgwChanged(HgwBean hgw, boolean added);
    }

    /** Told of a gateway heard for the first time (or again after removeHgwFromMonitorService). */
    interface MonitorListener {
        void onNewHgw(HgwBean hgw);
    }

    /** Told of every gateway broadcast heard. */
    interface BroadcastListener {
        void onBroadcast(HgwBean hgw);
    }

    void addHgw(HgwBean hgwBean);

    void addHgw(HgwBean hgwBean, String registerDevId);

    void addOnParsePkgFrameChangeListener(IParsePkgFrameListener listener);

    void sendFrame(String gwId, int type, byte[] bytes, FrameCallback callback);

    void deleteDev(String gwId);

    HgwBean getDevId(String gwId);

    void justStopService(Context context);

    void addTransferListener(TransferListener listener);

    List<HgwBean> queryDev();

    void removeHgwFromMonitorService(String gwId);

    void removeOnParsePkgFrameChangeListener(IParsePkgFrameListener listener);

    void startService(Context context);

    void stopService(Context context);

    void addMonitorListener(MonitorListener l);

    void removeTransferListener(TransferListener l);

    void addDeviceListener(DeviceListener l);

    void removeMonitorListener(MonitorListener l);

    void addBroadcastListener(BroadcastListener l);

    void removeDeviceListener(DeviceListener l);

    void removeDataListener(DataListener listener);

    void removeBroadcastListener(BroadcastListener l);
}
