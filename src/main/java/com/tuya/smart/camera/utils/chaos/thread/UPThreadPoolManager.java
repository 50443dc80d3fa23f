/*
 * Runs work either on per-tag background threads or through a plugin executor. A tag is turned
 * into a thread name, and the first execute for that name starts a HandlerThread whose Handler
 * queues each runnable in posting order. map holds the live holders and deadSet every name ever
 * started. quite stops a name's thread and removes it from map but not from deadSet, so later
 * execute calls for that tag find no holder and only log.
 */
package com.tuya.smart.camera.utils.chaos.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.ipc.panel.api.IIpcDiffPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UPThreadPoolManager {

    public static final String TAG = "UPThreadPoolManager";

    /**
     * Created eagerly, so getInstance only builds a new one if this public field has been set to
     * null.
     */
    public static UPThreadPoolManager mInstance = new UPThreadPoolManager();

    public Map<String, ThreadHolder> map = new HashMap<>();

    // names that already had a thread; a thread is never created twice for the same name
    public Set<String> deadSet = new HashSet<>();

    public long currentTimeMillis;

    public UPThreadPoolManager() {
        currentTimeMillis = System.currentTimeMillis();
        L.d(TAG, "start time " + currentTimeMillis);
    }

    public static synchronized UPThreadPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new UPThreadPoolManager();
        }
        return mInstance;
    }

    /**
     * Appends "-thread" to the tag's string form and keeps only the text after the last dot: a
     * Class tag "class com.a.Foo" becomes "Foo-thread", so tags with the same simple name map to
     * the same thread.
     */
    private String getThreadName(Object tag) {
        String tagStr = tag + "-thread";
        try {
            if (tagStr.contains(".")) {
                tagStr = tagStr.substring(tagStr.lastIndexOf(".") + 1, tagStr.length());
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        L.d(TAG, tagStr);
        return tagStr;
    }

    public void execute(Object tag, Runnable r) {
        String threadName = getThreadName(tag);
        if (!deadSet.contains(threadName) && !map.containsKey(threadName)) {
            L.d(TAG, "new thread");
            ThreadHolder threadHolder = new ThreadHolder(threadName);
            map.put(threadName, threadHolder);
            deadSet.add(threadName);
        }

        ThreadHolder threadHolder = map.get(threadName);
        if (threadHolder != null) {
            threadHolder.execute(r);
        } else {
            L.i(TAG, "execute ignore");
        }
        L.d(TAG, "thread num: " + map.size());
    }

    /**
     * Hands the runnable to the IIpcDiffPlugin service when one is registered; with no service, or
     * a null runnable, the work is dropped without running.
     */
    public void execute(Runnable r) {
        if (r == null) {
            return;
        }

        IIpcDiffPlugin plugin = PluginManager.service(IIpcDiffPlugin.class);
        if (plugin != null) {
            plugin.execute(r);
        }
    }

    public void remove(Runnable runnable) {
    }

    public void shutDown() {
    }

    public void quite(Object tag) {
        String threadName = getThreadName(tag);
        ThreadHolder threadHolder = map.get(threadName);
        if (threadHolder != null) {
            threadHolder.quite();
            map.remove(getThreadName(tag));
            L.d(TAG, "quite");
        }
        L.d(TAG, "thread num: " + map.size());
    }

    public static class ThreadHolder {
        public HandlerThread thread;
        public Handler handler;

        public ThreadHolder(String name) {
            thread = new HandlerThread(name);
            // The thread has to be started before getLooper, which waits until its looper is
            // ready; the Handler then posts onto that thread.
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public void execute(Runnable runnable) {
            if (handler != null) {
                handler.post(runnable);
            }
        }

        public void quite() {
            if (thread != null) {
                thread.quit();
            }
            // With the handler cleared, later execute calls on this holder do nothing.
            handler = null;
            thread = null;
        }
    }
}
