package com.tuya.sdk.hardware.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.sdk.hardware.HardwareService.DataListener;
import com.tuya.sdk.hardware.HardwareService.DeviceListener;
import com.tuya.sdk.hardware.HardwareService.FrameCallback;
import com.tuya.sdk.hardware.HardwareService.TransferListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.hardware.IParsePkgFrameListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the gateways added (by gwId) and sends them frames over the LAN: one plain TCP connection
 * per frame to the ip and port the gateway bean holds, carrying the type (4 bytes, big endian),
 * the payload length (4 bytes) and the payload. Frames go out in order on one worker thread that
 * runs from startService until stopService or justStopService; stopService also forgets the
 * gateways. Outcomes and listeners are posted to the main looper.
 */
public class GwTransferModel {
    public static final String TAG = "GwTransferModel";
    public static final int CONNECT_TIMEOUT_MS = 3000;
    public static final String ERROR_NOT_STARTED = "NOT_STARTED";
    public static final String ERROR_NO_GATEWAY = "GW_NOT_FOUND";
    public static final String ERROR_SEND = "SEND_FAILED";

    private final Map<String, HgwBean> gateways = new LinkedHashMap<>();
    private final List<TransferListener> transferListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final List<IParsePkgFrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService sender;

    public GwTransferModel() {
    }

    public synchronized void addHgw(HgwBean hgw) {
        gateways.put(hgw.getGwId(), hgw);
        notifyDevice(hgw, true);
    }

    /** As addHgw, keeping on the bean the id of the device registered through this gateway. */
    public void addHgw(HgwBean hgw, String registerDevId) {
        hgw.setRegisterDevId(registerDevId);
        addHgw(hgw);
    }

    public synchronized void deleteDev(String gwId) {
        HgwBean hgw = gateways.remove(gwId);
        if (hgw != null) {
            notifyDevice(hgw, false);
        }
    }

    public synchronized HgwBean getDevId(String gwId) {
        return gateways.get(gwId);
    }

    public synchronized List<HgwBean> queryDev() {
        return new ArrayList<>(gateways.values());
    }

    public synchronized void startService(Context context) {
        if (sender != null) {
            return;
        }
        sender = Executors.newSingleThreadExecutor(r -> new Thread(r, TAG));
        notifyState(true);
    }

    /** Stops sending and forgets the gateways; their device listeners hear each one removed. */
    public synchronized void stopService(Context context) {
        justStopService(context);
        for (String gwId : new ArrayList<>(gateways.keySet())) {
            deleteDev(gwId);
        }
    }

    /** Stops sending; the gateways stay for the next startService. Queued frames still go out. */
    public synchronized void justStopService(Context context) {
        if (sender == null) {
            return;
        }
        sender.shutdown();
        sender = null;
        notifyState(false);
    }

    public synchronized void sendFrame(String gwId, int type, byte[] bytes, FrameCallback callback) {
        if (sender == null) {
            fail(callback, ERROR_NOT_STARTED, "service not started");
            return;
        }
        HgwBean hgw = gateways.get(gwId);
        if (hgw == null) {
            fail(callback, ERROR_NO_GATEWAY, "no gateway " + gwId);
            return;
        }
        final byte[] data = bytes == null ? new byte[0] : bytes.clone();
        final String ip = hgw.getIp();
        final int port = hgw.getPort();
        sender.execute(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(type);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (IOException | IllegalArgumentException e) {
                L.e(TAG, "send to " + gwId + " failed: " + e);
                fail(callback, ERROR_SEND, String.valueOf(e.getMessage()));
                return;
            }
            mainHandler.post(() -> {
                for (IParsePkgFrameListener l : frameListeners) {
                    l.onParsePkgFrame(gwId, type, data);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            });
        });
    }

    public void addTransferListener(TransferListener listener) {
        transferListeners.add(listener);
    }

    public void removeTransferListener(TransferListener listener) {
        transferListeners.remove(listener);
    }

    public void addDeviceListener(DeviceListener listener) {
        deviceListeners.add(listener);
    }

    public void removeDeviceListener(DeviceListener listener) {
        deviceListeners.remove(listener);
    }

    /** Drops the listener from whichever list holds it. */
    public void removeDataListener(DataListener listener) {
        transferListeners.remove(listener);
        deviceListeners.remove(listener);
    }

    public void addOnParsePkgFrameChangeListener(IParsePkgFrameListener listener) {
        frameListeners.add(listener);
    }

    public void removeOnParsePkgFrameChangeListener(IParsePkgFrameListener listener) {
        frameListeners.remove(listener);
    }

    private void fail(FrameCallback callback, String code, String error) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFailure(code, error));
        }
    }

    private void notifyDevice(HgwBean hgw, boolean added) {
        mainHandler.post(() -> {
            for (DeviceListener l : deviceListeners) {
                l.onHgwChanged(hgw, added);
            }
        });
    }

    private void notifyState(boolean running) {
        mainHandler.post(() -> {
            for (TransferListener l : transferListeners) {
                l.onTransferStateChanged(running);
            }
        });
    }
}
