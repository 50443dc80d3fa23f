// Stand-in for a LAN gateway (a host we cannot have): listens on this machine's loopback only.
package com.tuya.smart.android.hardware;

import com.tuya.smart.android.hardware.bean.HgwBean;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the bytes of each connection it receives, and broadcasts itself to a loopback UDP port
 * when a test or try asks.
 */
public class GatewayStandIn implements Closeable {
    public final String gwId;
    public final String version;
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public GatewayStandIn(String gwId, String version) throws IOException {
        this.gwId = gwId;
        this.version = version;
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "gateway-" + gwId);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
                received.add(bytes.toByteArray());
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** A bean pointing at this gateway. */
    public HgwBean bean() {
        HgwBean bean = new HgwBean();
        bean.setGwId(gwId);
        bean.setIp(server.getInetAddress().getHostAddress());
        bean.setPort(server.getLocalPort());
        bean.setVersion(version);
        return bean;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void broadcast(int toPort) throws IOException {
        byte[] msg = ("{\"gwId\":\"" + gwId + "\",\"port\":" + port() + ",\"version\":\"" + version + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket s = new DatagramSocket(0, loopback)) {
            s.send(new DatagramPacket(msg, msg.length, loopback, toPort));
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
