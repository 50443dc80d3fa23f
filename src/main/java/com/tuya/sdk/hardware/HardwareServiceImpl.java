/*
 * Exposes gateway transfer and broadcast monitoring as one service by forwarding each call to one
 * of two models built in the constructor. The transfer model handles the gateway list, frame
 * sending, and the transfer, device, data and frame-parse listeners. The monitor model handles
 * broadcast and monitor listeners. startService starts transfer before monitoring, and both stop
 * paths stop transfer before monitoring, all with the same Context.
 */
package com.tuya.sdk.hardware;

import android.content.Context;

import com.tuya.sdk.hardware.model.GwBroadcastMonitorModel;
import com.tuya.sdk.hardware.model.GwTransferModel;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.hardware.IParsePkgFrameListener;

import java.util.List;

public class HardwareServiceImpl implements HardwareService {

    /**
     * Both models are created once per instance and never reassigned here, so every delegate
     * dereferences them directly.
     */
    public GwTransferModel transferModel;

    public GwBroadcastMonitorModel monitorModel;

    public static final String TAG = "TuyaHardwareServiceImpl";

    public HardwareServiceImpl() {
        transferModel = new GwTransferModel();
        monitorModel = new GwBroadcastMonitorModel();
    }

    @Override
    public void addHgw(HgwBean hgwBean) {
        transferModel.addHgw(hgwBean);
    }


    @Override
    public void addHgw(HgwBean hgwBean, String registerDevId) {
        // Gateways whose version passes checkHgwVersion against 3.4 are added with their
        // registration device id. Older ones fall back to the one-argument add, and registerDevId
        // is dropped.
        if (TuyaUtil.checkHgwVersion(hgwBean.getVersion(), 3.4f)) {
            transferModel.addHgw(hgwBean, registerDevId);
        } else {
            addHgw(hgwBean);
        }
    }

    @Override
    public void addOnParsePkgFrameChangeListener(IParsePkgFrameListener listener) {
        transferModel.addOnParsePkgFrameChangeListener(listener);
    }

    @Override
    public void sendFrame(String gwId, int type, byte[] bytes, FrameCallback callback) {
        // Only this delegate checks for a null model before forwarding; if the check fails, no
        // frame is sent and callback is not invoked here.
        if (null != transferModel) {
            transferModel.sendFrame(gwId, type, bytes, callback);
        }
    }

    @Override
    public void deleteDev(String gwId) {
        transferModel.deleteDev(gwId);
    }

    @Override
    public HgwBean getDevId(String gwId) {
        return transferModel.getDevId(gwId);
    }

    /**
     * Differs from stopService only in which transfer-model stop method it calls; monitoring is
     * stopped the same way.
     */
    @Override
    public void justStopService(Context context) {
        transferModel.justStopService(context);
        monitorModel.stopMonitor(context);
    }

    @Override
    public void addTransferListener(TransferListener listener) {
        transferModel.addTransferListener(listener);
    }

    @Override
    public List<HgwBean> queryDev() {
        return transferModel.queryDev();
    }

    @Override
    public void removeHgwFromMonitorService(String gwId) {
        // Acts only on the monitor model; deleteDev is the call that removes a gateway from the
        // transfer model.
        monitorModel.removeHgw(gwId);
    }

    @Override
    public void removeOnParsePkgFrameChangeListener(IParsePkgFrameListener listener) {
        transferModel.removeOnParsePkgFrameChangeListener(listener);
    }

    @Override
    public void startService(Context context) {
        transferModel.startService(context);
        monitorModel.startMonitor(context);
    }

    @Override
    public void stopService(Context context) {
        transferModel.stopService(context);
        monitorModel.stopMonitor(context);
    }

    @Override
    public void addMonitorListener(MonitorListener l) {
        monitorModel.addMonitorListener(l);
    }

    @Override
    public void removeTransferListener(TransferListener l) {
        transferModel.removeTransferListener(l);
    }

    @Override
    public void addDeviceListener(DeviceListener l) {
        transferModel.addDeviceListener(l);
    }

    @Override
    public void removeMonitorListener(MonitorListener l) {
        monitorModel.removeMonitorListener(l);
    }

    @Override
    public void addBroadcastListener(BroadcastListener l) {
        monitorModel.addBroadcastListener(l);
    }

    @Override
    public void removeDeviceListener(DeviceListener l) {
        transferModel.removeDeviceListener(l);
    }

    @Override
    public void removeDataListener(DataListener listener) {
        transferModel.removeDataListener(listener);
    }

    @Override
    public void removeBroadcastListener(BroadcastListener l) {
        monitorModel.removeBroadcastListener(l);
    }
}
