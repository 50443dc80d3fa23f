/*
 * Checks both paths of UPThreadPoolManager.execute in one test. Tasks given a tag run in order on
 * a thread named from the tag's last dotted part, such as Worker-thread for com.example.Worker,
 * until quite stops that tag. Untagged tasks go to the registered IIpcDiffPlugin, or are dropped
 * when none is registered.
 */
package com.tuya.smart.camera.utils.chaos.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.ipc.panel.api.IIpcDiffPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UPThreadPoolManagerTest {
    @Test
    public void taggedRunInOrderOnNamedThreadUntilQuit_untaggedGoToPlugin() throws Exception {
        UPThreadPoolManager pool = UPThreadPoolManager.getInstance();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            int n = i;
            pool.execute("com.example.Worker", () -> {
                ran.add(n + "@" + Thread.currentThread().getName());
                done.countDown();
            });
        }
        // The latch waits for all three tasks, since they run off the test thread.
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("0@Worker-thread", "1@Worker-thread", "2@Worker-thread"), ran);

        pool.quite("com.example.Worker");
        pool.execute("com.example.Worker", () -> ran.add("late"));
        // A fixed wait gives a task sent after quite time to run; the size staying at 3 shows that
        // it did not run.
        Thread.sleep(100);
        assertEquals(3, ran.size());

        List<Runnable> handed = new ArrayList<>();
        // handed::add implements the plugin, so each Runnable given to it lands in handed.
        PluginManager.registerService(IIpcDiffPlugin.class, handed::add);
        Runnable r = () -> { };
        pool.execute(r);
        PluginManager.unregisterService(IIpcDiffPlugin.class);
        pool.execute(r); // no plugin: dropped
        assertEquals(1, handed.size());
        assertSame(r, handed.get(0));
    }
}
