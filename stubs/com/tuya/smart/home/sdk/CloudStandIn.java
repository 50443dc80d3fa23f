// Stand-in for the outside home SDK's cloud and devices: users, homes, devices, groups,
// verification codes, nearby BLE devices and firmware live here in memory, and every SDK call
// of the stand-in acts on this state. Tests and tries put what a host holds beforehand here
// through the public static methods; the app never calls them.
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.bean.GroupBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

public final class CloudStandIn {
    static final String TAG = "CloudStandIn";
    static final Random RANDOM = new Random();
    /** How long a BLE connection (a device's or the mesh client's) takes to come up. */
    static final long BLE_CONNECT_MS = 1000;

    static final class Account {
        User user;
        String password;
    }

    static final class Home {
        long id;
        String name;
        Account owner;
        /** The home's SIG mesh, made with its first mesh device, else null. */
        String meshId;
    }

    static final class Group {
        long id;
        long homeId;
        String name;
        final List<String> devIds = new ArrayList<>();
    }

    /** Keyed by {@link #accountKey}. */
    static final Map<String, Account> accounts = new HashMap<>();
    /** Account key → {code, type}. */
    static final Map<String, String[]> codes = new HashMap<>();
    static final Map<Long, Home> homes = new LinkedHashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<Long, Group> groups = new LinkedHashMap<>();
    static final Map<String, ScanDeviceBean> nearby = new LinkedHashMap<>();
    static final Set<String> unreachable = new HashSet<>();
    /** Pairing token → home id. */
    static final Map<String, Long> tokens = new HashMap<>();
    /** Device id → the device instances that have a listener. */
    static final Map<String, List<DeviceInstance>> listeners = new HashMap<>();
    /** Device id → the OTA instances that have a listener. */
    static final Map<String, List<OtaInstance>> otaInstances = new HashMap<>();
    /** Mesh id → its listeners. */
    static final Map<String, List<IMeshDevListener>> meshListeners = new HashMap<>();
    /** The home whose detail was loaded last: the SIG mesh client's home. */
    static Home loadedHome;
    static Account session;
    static long nextId = 1000 + RANDOM.nextInt(9000);
    /** Bumped by reset(): callbacks posted before it are dropped. */
    static int generation;
    private static Handler handler;

    private CloudStandIn() {
    }

    // ---- test / try API

    /** Forgets everything and logs out. */
    public static void reset() {
        accounts.clear();
        codes.clear();
        homes.clear();
        devices.clear();
        groups.clear();
        nearby.clear();
        unreachable.clear();
        tokens.clear();
        listeners.clear();
        otaInstances.clear();
        meshListeners.clear();
        loadedHome = null;
        session = null;
        generation++;
    }

    /** The last verification code sent to that email or phone, or null. */
    public static String lastVerifyCode(String account) {
        String[] code = codes.get(accountKey(account));
        return code == null ? null : code[0];
    }

    /** An account that exists beforehand (an email if it contains '@', else a phone number). */
    public static void registerUser(String countryCode, String account, String password) {
        createAccount(countryCode, account, password);
    }

    /** A home of the logged-in user. */
    public static long addHome(String name) {
        if (session == null) {
            throw new IllegalStateException("log in first");
        }
        return createHome(name).id;
    }

    /** The ambient light, its id. */
    public static String addLight(long homeId, String name, boolean online) {
        return add(new Device(home(homeId).id, name, "light", randomHex(12), online).light());
    }

    /** The ambient light as a BLE device, offline until the app connects it; its id. */
    public static String addBleLight(long homeId, String name) {
        String devId = addLight(homeId, name, false);
        device(devId).bean.setBluetooth(true);
        return devId;
    }

    /** The ambient light as a node of the home's SIG mesh, offline until the mesh client starts; its id. */
    public static String addMeshLight(long homeId, String name) {
        Home h = home(homeId);
        if (h.meshId == null) {
            h.meshId = randomHex(8);
        }
        String devId = addLight(homeId, name, false);
        device(devId).meshId = h.meshId;
        return devId;
    }

    /** A camera (category "sp"), its id. */
    public static String addCamera(long homeId, String name, boolean online) {
        return add(new Device(home(homeId).id, name, "sp", randomHex(12), online).camera());
    }

    /** A Zigbee gateway, online, its id. */
    public static String addGateway(long homeId, String name) {
        Device gw = new Device(home(homeId).id, name, "wg", randomHex(12), true);
        gw.bean.setZigBeeWifi(true);
        return add(gw);
    }

    /** A sub-device of the gateway, online, its id. It is not in the home's device list. */
    public static String addSubDevice(String gatewayId, String name) {
        Device gw = device(gatewayId);
        if (gw == null || !gw.bean.isZigBeeWifi()) {
            throw new IllegalArgumentException("no gateway " + gatewayId);
        }
        Device sub = new Device(gw.homeId, name, "light", randomHex(16), true).subDevice();
        sub.bean.setParentId(gatewayId);
        return add(sub);
    }

    /** A group in the home, holding the given devices. */
    public static long addGroup(long homeId, String name, String... devIds) {
        Group g = new Group();
        g.id = nextId++;
        g.homeId = home(homeId).id;
        g.name = name;
        for (String id : devIds) {
            if (device(id) == null) {
                throw new IllegalArgumentException("no device " + id);
            }
            g.devIds.add(id);
        }
        groups.put(g.id, g);
        return g.id;
    }

    /** A BLE device in range, e.g. address "DC:23:4D:00:11:22". */
    public static void addNearbyDevice(String uuid, String name, String address) {
        ScanDeviceBean bean = new ScanDeviceBean();
        bean.setUuid(uuid);
        bean.setName(name);
        bean.setAddress(address);
        bean.setMac(address);
        bean.setDeviceType(MultiModeActivator.DEVICE_TYPE_BLE_WIFI);
        nearby.put(uuid, bean);
    }

    /** That nearby device never answers pairing. */
    public static void setUnreachable(String uuid) {
        unreachable.add(uuid);
    }

    /** The device reports values (flat JSON): they change and its listeners get onDpUpdate. */
    public static void reportDps(String devId, String json) {
        Device d = existing(devId);
        d.bean.getDps().putAll(d.check(JSON.parseObject(json), false));
        notifyListeners(devId, l -> l.onDpUpdate(devId, json));
    }

    /** How many device instances hold a listener for the device. */
    public static int listenerCount(String devId) {
        List<DeviceInstance> list = listeners.get(devId);
        return list == null ? 0 : list.size();
    }

    /** The device goes on- or offline; its listeners get onStatusChanged. */
    public static void setOnline(String devId, boolean online) {
        existing(devId).setOnline(online);
        notifyListeners(devId, l -> l.onStatusChanged(devId, online));
    }

    /** The device accepts that data point but never reports it back (nor changes it). */
    public static void ignoreDp(String devId, String dpId) {
        existing(devId).ignored.add(dpId);
    }

    /** The firmware version the device runs (type 0 main module, 9 MCU). */
    public static void setFirmware(String devId, int type, String version) {
        existing(devId).setFirmware(type, version);
    }

    /** A newer firmware on offer for a firmware type the device has. */
    public static void offerFirmware(String devId, int type, String version, String desc) {
        Device.Firmware fw = existing(devId).firmware.get(type);
        if (fw == null) {
            throw new IllegalArgumentException("device has no firmware of type " + type);
        }
        fw.offered = version;
        fw.desc = desc == null ? "" : desc;
    }

    // ---- shared by the stand-in's SDK classes

    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    /** Runs r on the main looper after ms, unless reset() came first. */
    static void postDelayed(Runnable r, long ms) {
        final int gen = generation;
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(() -> {
            if (gen == generation) {
                r.run();
            }
        }, ms);
    }

    /** Posts the call to every listener the device has when it runs. */
    static void notifyListeners(String devId, Consumer<IDevListener> call) {
        post(() -> {
            List<DeviceInstance> list = listeners.get(devId);
            if (list == null) {
                return;
            }
            for (DeviceInstance instance : new ArrayList<>(list)) {
                IDevListener l = instance.listener;
                if (l != null) {
                    call.accept(l);
                }
            }
        });
    }

    static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    static String accountKey(String account) {
        String a = account == null ? "" : account.trim();
        return a.contains("@") ? a.toLowerCase() : a;
    }

    static Account createAccount(String countryCode, String account, String password) {
        String key = accountKey(account);
        if (key.isEmpty() || accounts.containsKey(key)) {
            throw new IllegalArgumentException("account empty or taken: " + account);
        }
        Account a = new Account();
        boolean email = key.contains("@");
        a.user = new User(email ? key : "", email ? "" : key, countryCode);
        a.password = password;
        accounts.put(key, a);
        return a;
    }

    static void sendCode(String account, int type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(accountKey(account), new String[]{code, String.valueOf(type)});
        Log.i(TAG, "verification code (type " + type + ") for " + account + ": " + code);
    }

    /** Whether code is the last one of that type sent to the account; a match uses it up. */
    static boolean takeCode(String account, String code, int type) {
        String key = accountKey(account);
        String[] sent = codes.get(key);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(String.valueOf(type))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    static Home createHome(String name) {
        Home h = new Home();
        h.id = nextId++;
        h.name = name;
        h.owner = session;
        homes.put(h.id, h);
        return h;
    }

    /** The home if it belongs to the logged-in user, else null. */
    static Home homeOfSession(long homeId) {
        Home h = homes.get(homeId);
        return h != null && session != null && h.owner == session ? h : null;
    }

    static HomeBean homeBean(Home h) {
        List<DeviceBean> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.homeId == h.id && d.bean.getParentId() == null) {
                list.add(d.copy());
            }
        }
        List<GroupBean> groupList = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.homeId == h.id) {
                groupList.add(new GroupBean(g.name, g.devIds));
            }
        }
        return new HomeBean(h.id, h.name, list, groupList, meshes(h));
    }

    /** The home's SIG meshes (none or one). */
    static List<SigMeshBean> meshes(Home h) {
        List<SigMeshBean> meshes = new ArrayList<>();
        if (h.meshId != null) {
            meshes.add(new SigMeshBean(h.meshId));
        }
        return meshes;
    }

    /** Adds value to the list map holds under key, unless it is there already. */
    static <T> void addOnce(Map<String, List<T>> map, String key, T value) {
        List<T> list = map.computeIfAbsent(key, k -> new ArrayList<>());
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    static <T> void removeFrom(Map<String, List<T>> map, String key, T value) {
        List<T> list = map.get(key);
        if (list != null) {
            list.remove(value);
        }
    }

    static Device device(String devId) {
        return devId == null ? null : devices.get(devId);
    }

    /** Drops the device (and a gateway's sub-devices) from its home and groups. */
    static void removeDevice(String devId) {
        devices.remove(devId);
        for (Group g : groups.values()) {
            g.devIds.remove(devId);
        }
        for (Device d : new ArrayList<>(devices.values())) {
            if (devId.equals(d.bean.getParentId())) {
                removeDevice(d.bean.devId);
            }
        }
    }

    static String add(Device d) {
        devices.put(d.bean.devId, d);
        return d.bean.devId;
    }

    private static Home home(long homeId) {
        Home h = homes.get(homeId);
        if (h == null) {
            throw new IllegalArgumentException("no home " + homeId);
        }
        return h;
    }

    private static Device existing(String devId) {
        Device d = device(devId);
        if (d == null) {
            throw new IllegalArgumentException("no device " + devId);
        }
        return d;
    }
}
