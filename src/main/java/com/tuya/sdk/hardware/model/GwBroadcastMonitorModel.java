package com.tuya.sdk.hardware.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.sdk.hardware.HardwareService.BroadcastListener;
import com.tuya.sdk.hardware.HardwareService.MonitorListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.bean.HgwBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on UDP port {@link #port} for gateways' broadcasts from startMonitor until stopMonitor.
 * A broadcast is a JSON object {"gwId":…,"port":…,"version":…}; the gateway's ip is the address
 * the datagram came from. Every broadcast goes to the BroadcastListeners; a gateway not heard
 * before (or removed with removeHgw since) also goes to the MonitorListeners. Listeners are called
 * on the main looper.
 */
public class GwBroadcastMonitorModel {
    public static final String TAG = "GwBroadcastMonitor";
    public static final int DEFAULT_PORT = 30600;

    /** The UDP port listened on; 0 takes a free one, which startMonitor writes back here. */
    public volatile int port = DEFAULT_PORT;

    /** The address listened on; null listens on every interface (tests and tries set loopback). */
    public volatile InetAddress address;

    private final Map<String, HgwBean> known = new ConcurrentHashMap<>();
    private final List<MonitorListener> monitorListeners = new CopyOnWriteArrayList<>();
    private final List<BroadcastListener> broadcastListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DatagramSocket socket;

    public GwBroadcastMonitorModel() {
    }

    public synchronized void startMonitor(Context context) {
        if (socket != null) {
            return;
        }
        final DatagramSocket s;
        try {
            s = new DatagramSocket(new InetSocketAddress(address, port));
        } catch (SocketException e) {
            L.e(TAG, "cannot listen on " + port + ": " + e);
            return;
        }
        socket = s;
        port = s.getLocalPort();
        Thread thread = new Thread(() -> listen(s), TAG);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopMonitor(Context context) {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Forgets the gateway: its next broadcast counts as a new gateway. */
    public void removeHgw(String gwId) {
        known.remove(gwId);
    }

    public void addMonitorListener(MonitorListener listener) {
        monitorListeners.add(listener);
    }

    public void removeMonitorListener(MonitorListener listener) {
        monitorListeners.remove(listener);
    }

    public void addBroadcastListener(BroadcastListener listener) {
        broadcastListeners.add(listener);
    }

    public void removeBroadcastListener(BroadcastListener listener) {
        broadcastListeners.remove(listener);
    }

    private void listen(DatagramSocket s) {
        byte[] buf = new byte[1024];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                return; // closed by stopMonitor
            }
            HgwBean hgw = parse(packet);
            if (hgw != null) {
                mainHandler.post(() -> dispatch(s, hgw));
            }
        }
    }

    private HgwBean parse(DatagramPacket packet) {
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(text);
            HgwBean hgw = new HgwBean();
            hgw.setGwId(json.getString("gwId"));
            hgw.setPort(json.optInt("port"));
            hgw.setVersion(json.optString("version", null));
            hgw.setIp(packet.getAddress().getHostAddress());
            return hgw;
        } catch (JSONException e) {
            L.e(TAG, "not a gateway broadcast: " + text);
            return null;
        }
    }

    private void dispatch(DatagramSocket s, HgwBean hgw) {
        if (s != socket) {
            return; // stopped since it was heard
        }
        for (BroadcastListener l : broadcastListeners) {
            l.onBroadcast(hgw);
        }
        if (known.put(hgw.getGwId(), hgw) == null) {
            for (MonitorListener l : monitorListeners) {
                l.onNewHgw(hgw);
            }
        }
    }
}
