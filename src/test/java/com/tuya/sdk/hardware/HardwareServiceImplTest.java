/*
 * Tests HardwareServiceImpl against two GatewayStandIn gateways on loopback: gw1 at version 3.4
 * and gw2 at 3.3. Each test uses a new service whose monitor listens on loopback at port 0; the
 * port it gets is read back from monitorModel.port. Listener and frame callbacks reach the tests
 * through the main looper, so await sleeps and idles it in turns. The tests cover adding, querying
 * and deleting gateways and sending a frame. They also cover hearing broadcasts, the two ways of
 * stopping and telling new gateways to the monitor only once.
 */
package com.tuya.sdk.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tuya.sdk.hardware.model.GwTransferModel;
import com.tuya.smart.android.hardware.GatewayStandIn;
import com.tuya.smart.android.hardware.bean.HgwBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HardwareServiceImplTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HardwareServiceImpl service;
    private GatewayStandIn gw1;
    private GatewayStandIn gw2;

    /**
     * Records the frame result: "ok" on success, the failure code otherwise; null means no
     * callback has arrived yet.
     */
    static class Outcome implements HardwareService.FrameCallback {
        String code;

        @Override
        public void onSuccess() {
            code = "ok";
        }

        @Override
        public void onFailure(String code, String error) {
            this.code = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        service = new HardwareServiceImpl();
        // Port 0 lets the system pick a free port, so tests don't clash on a fixed one; broadcasts
        // are sent to the chosen port read back after startService.
        service.monitorModel.port = 0;
        service.monitorModel.address = InetAddress.getLoopbackAddress();
        gw1 = new GatewayStandIn("gw1", "3.4");
        gw2 = new GatewayStandIn("gw2", "3.3");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the service and closing both gateways releases their sockets before the next
        // test builds new ones.
        service.stopService(ctx);
        gw1.close();
        gw2.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, idling the main looper each round so
        // posted callbacks run; the final assert fails if the condition never turned true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (HgwBean b : service.queryDev()) {
            ids.add(b.getGwId());
        }
        return ids;
    }

    @Test
    public void gatewayServiceAddsSendsDeletesAndHearsBroadcasts() throws Exception {
        List<String> events = new ArrayList<>();
        service.addTransferListener(running -> events.add(running ? "running" : "stopped"));
        service.addDeviceListener((hgw, added) -> events.add(hgw.getGwId() + (added ? "+" : "-")));
        List<HgwBean> heard = new ArrayList<>();
        service.addMonitorListener(heard::add);
        service.startService(ctx);

        service.addHgw(gw1.bean(), "dev1");
        service.addHgw(gw2.bean(), "dev2");
        assertEquals(Arrays.asList("gw1", "gw2"), ids());
        // gw1 is 3.4, so the device id passed to addHgw is kept as its registered device id.
        assertEquals("dev1", service.getDevId("gw1").getRegisterDevId());
        assertNull(service.getDevId("gw2").getRegisterDevId()); // below 3.4: one-argument way

        byte[] payload = {1, 2, 3, (byte) 0xFF};
        Outcome outcome = new Outcome();
        service.sendFrame("gw1", 7, payload, outcome);
        await(() -> outcome.code != null);
        assertEquals("ok", outcome.code);
        // A frame is a 4-byte type, a 4-byte payload length, then the payload: type 7, length 4
        // and bytes 1, 2, 3, 0xFF make 12 bytes, big-endian as ByteBuffer writes by default.
        assertArrayEquals(ByteBuffer.allocate(12).putInt(7).putInt(4).put(payload).array(), gw1.received.get(0));

        gw2.broadcast(service.monitorModel.port);
        await(() -> !heard.isEmpty());
        assertEquals("gw2", heard.get(0).getGwId());
        // The port heard is the one gw2 broadcast from, not the monitor's own.
        assertEquals(gw2.port(), heard.get(0).getPort());

        service.deleteDev("gw1");
        // The removal event is posted to the main looper, so it is idled before the events are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("gw2"), ids());
        // "stopped" is absent because the service is stopped only in tearDown, after this check.
        assertEquals(Arrays.asList("running", "gw1+", "gw2+", "gw1-"), events);
    }

    @Test
    public void bothStopsStopTransferAndMonitor_onlyStopServiceForgetsGatewaysAndTellsListeners() throws Exception {
        // Both stop kinds run on the same service; each pass removes its own listeners at the end,
        // so the second pass counts only its own events.
        for (boolean just : new boolean[] {true, false}) {
            service.startService(ctx);
            service.addHgw(gw1.bean());
            service.addHgw(gw2.bean());
            List<String> removed = new ArrayList<>();
            HardwareService.DeviceListener gone = (hgw, added) -> {
                if (!added) {
                    removed.add(hgw.getGwId());
                }
            };
            service.addDeviceListener(gone);
            List<HgwBean> heard = new ArrayList<>();
            HardwareService.BroadcastListener listener = heard::add;
            service.addBroadcastListener(listener);
            if (just) {
                service.justStopService(ctx);
            } else {
                service.stopService(ctx);
            }
            gw1.broadcast(service.monitorModel.port);
            Outcome outcome = new Outcome();
            service.sendFrame("gw1", 1, new byte[] {1}, outcome);
            await(() -> outcome.code != null);
            // After the callback arrives, the extra 200 ms and idle give a late broadcast time to
            // arrive, so an empty heard list means none was delivered.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(GwTransferModel.ERROR_NOT_STARTED, outcome.code);
            assertTrue(heard.isEmpty());
            // justStopService keeps both gateways and reports no removal; stopService forgets both
            // and tells the listener that gw1 and gw2 left.
            assertEquals(just ? 2 : 0, service.queryDev().size());
            assertEquals(just ? Arrays.asList() : Arrays.asList("gw1", "gw2"), removed);
            service.removeBroadcastListener(listener);
            service.removeDeviceListener(gone);
        }
    }

    @Test
    public void sendFrameFailsForUnknownOrUnreachableGateway() throws Exception {
        service.startService(ctx);
        Outcome unknown = new Outcome();
        service.sendFrame("nope", 1, new byte[0], unknown);
        // a closed port outside the ephemeral range: a closed ephemeral one can be taken by the
        // connection itself as its source port, and then the connect succeeds
        HgwBean gone = gw1.bean();
        gone.setPort(1);
        service.addHgw(gone);
        Outcome unreachable = new Outcome();
        service.sendFrame("gw1", 1, new byte[] {9}, unreachable);
        await(() -> unreachable.code != null);
        // unknown is read only after the await for unreachable, which also gave its callback time
        // to run.
        assertEquals(GwTransferModel.ERROR_NO_GATEWAY, unknown.code);
        assertEquals(GwTransferModel.ERROR_SEND, unreachable.code);
    }

    @Test
    public void monitorTellsNewGatewaysOnceUntilRemoved() throws Exception {
        List<String> fresh = new ArrayList<>();
        List<String> all = new ArrayList<>();
        service.addMonitorListener(hgw -> fresh.add(hgw.getGwId()));
        service.addBroadcastListener(hgw -> all.add(hgw.getGwId()));
        service.startService(ctx);
        int port = service.monitorModel.port;
        gw1.broadcast(port);
        await(() -> all.size() == 1);
        gw1.broadcast(port);
        await(() -> all.size() == 2);
        // Removing gw1 from the monitor makes its next broadcast count as new again; the second
        // broadcast, heard before this, reached only the broadcast listener.
        service.removeHgwFromMonitorService("gw1");
        gw1.broadcast(port);
        await(() -> all.size() == 3);
        // fresh holds gw1 twice: once for the first broadcast and once after removal; the repeat
        // broadcast in between was not told to the monitor listener.
        assertEquals(Arrays.asList("gw1", "gw1"), fresh);
    }

    @Test
    public void removeDataListenerDropsATransferSideListener() {
        List<String> events = new ArrayList<>();
        HardwareService.DeviceListener listener = (hgw, added) -> events.add(hgw.getGwId());
        service.addDeviceListener(listener);
        // removeDataListener drops a listener that was added with addDeviceListener.
        service.removeDataListener(listener);
        service.addHgw(gw1.bean());
        // Idling runs any posted add event, so an empty list shows the listener was really removed
        // and not merely not called yet.
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
    }
}
