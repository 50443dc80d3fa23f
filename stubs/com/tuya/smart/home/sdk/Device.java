// Stand-in for the outside home SDK: one device of the in-memory cloud (its schema, values,
// online state and firmware). Its DeviceBean is the one the data instance hands the app and
// kept current; a home's device list gets copies taken when the list is asked for.
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.ProductBean;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Device {
    final DeviceBean bean = new DeviceBean();
    final Map<String, SchemaBean> schema = new LinkedHashMap<>();
    final Map<Integer, Firmware> firmware = new TreeMap<>();
    final Set<String> ignored = new HashSet<>();
    final long homeId;
    boolean online;
    /** The SIG mesh the device is a node of, else null. */
    String meshId;

    static final class Firmware {
        String current;
        String offered;
        String desc = "";
        boolean upgrading;
    }

    Device(long homeId, String name, String category, String mac, boolean online) {
        this.homeId = homeId;
        bean.devId = CloudStandIn.randomHex(20);
        bean.name = name;
        bean.setMac(mac);
        ProductBean product = new ProductBean();
        product.setCategory(category);
        bean.setProductBean(product);
        setOnline(online);
        setFirmware(0, "1.0.0");
    }

    /** The bean as it is now, for a home's device list (the app updates those itself). */
    DeviceBean copy() {
        DeviceBean b = new DeviceBean();
        b.devId = bean.devId;
        b.name = bean.name;
        b.setMac(bean.getMac());
        b.setIsOnline(bean.getIsOnline());
        b.setParentId(bean.getParentId());
        b.setZigBeeWifi(bean.isZigBeeWifi());
        b.setBluetooth(bean.isBluetooth());
        b.setProductBean(bean.getProductBean());
        b.getDps().putAll(bean.getDps());
        return b;
    }

    void setOnline(boolean on) {
        online = on;
        bean.setIsOnline(on);
    }

    void setFirmware(int type, String version) {
        Firmware fw = firmware.get(type);
        if (fw == null) {
            fw = new Firmware();
            firmware.put(type, fw);
        }
        fw.current = version;
    }

    /** Adds a data point with its starting value; property is the schema's JSON. */
    Device dp(String id, String code, String mode, String property, Object value) {
        SchemaBean s = new SchemaBean();
        s.id = id;
        s.code = code;
        s.name = code;
        s.mode = mode;
        s.property = property;
        s.schemaType = JSON.parseObject(property).getString("type");
        schema.put(id, s);
        bean.getDps().put(id, value);
        return this;
    }

    /** The ambient light of PROJECT.md. */
    Device light() {
        String plug = "{\"type\":\"enum\",\"range\":[\"Plugged\",\"NoPlugged\"]}";
        setFirmware(9, "1.0.0");
        return dp("20", "switch_led", "rw", "{\"type\":\"bool\"}", true)
                .dp("21", "work_mode", "rw", "{\"type\":\"enum\",\"range\":[\"Video\",\"Music\",\"Color\",\"Scene\"]}", "Video")
                .dp("22", "bright_value", "rw", value(0, 254), 254)
                .dp("101", "colour_data", "rw", "{\"type\":\"string\",\"maxlen\":255}", "0006464")
                .dp("102", "sound_source", "rw", "{\"type\":\"enum\",\"range\":[\"HDMI\",\"MIC\"]}", "HDMI")
                .dp("103", "scene", "rw", "{\"type\":\"enum\",\"range\":[\"Rainbow\",\"Fire\",\"Read\",\"Fireworks\",\"Flow\",\"Ball\",\"Swing\"]}", "Rainbow")
                .dp("105", "colour_mode", "rw", "{\"type\":\"enum\",\"range\":[\"Static\",\"Gradient\",\"Breath\",\"Marquee\"]}", "Static")
                .dp("107", "sensitivity", "rw", value(0, 255), 128)
                .dp("109", "saturation", "rw", value(0, 255), 80)
                .dp("110", "hdmi_in", "ro", plug, "NoPlugged")
                .dp("111", "hdmi_out", "ro", plug, "NoPlugged")
                .dp("112", "cec", "rw", "{\"type\":\"bool\"}", false)
                .dp("113", "surround", "rw", "{\"type\":\"bool\"}", false);
    }

    /** A camera (category "sp"). */
    Device camera() {
        String level = "{\"type\":\"enum\",\"range\":[\"0\",\"1\",\"2\"]}";
        return dp("101", "basic_indicator", "rw", "{\"type\":\"bool\"}", true)
                .dp("103", "basic_flip", "rw", "{\"type\":\"bool\"}", false)
                .dp("104", "basic_osd", "rw", "{\"type\":\"bool\"}", true)
                .dp("106", "motion_sensitivity", "rw", level, "1")
                .dp("108", "basic_nightvision", "rw", level, "0");
    }

    /** A generic sub-device of a gateway. */
    Device subDevice() {
        return dp("1", "switch", "rw", "{\"type\":\"bool\"}", true)
                .dp("2", "work_mode", "rw", "{\"type\":\"enum\",\"range\":[\"white\",\"colour\",\"scene\"]}", "white")
                .dp("3", "bright_value", "rw", value(10, 1000), 500);
    }

    private static String value(int min, int max) {
        return "{\"type\":\"value\",\"min\":" + min + ",\"max\":" + max + ",\"step\":1,\"scale\":0}";
    }

    /** Each value checked as the one-value check below does, in the order given. */
    Map<String, Object> check(Map<String, Object> dps, boolean byApp) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : dps.entrySet()) {
            values.put(e.getKey(), check(e.getKey(), e.getValue(), byApp));
        }
        return values;
    }

    /**
     * The value as stored for data point id, checked against the schema (writable when asked by
     * the app, type, enum range, min/max, length).
     *
     * @throws IllegalArgumentException with the reason when the value does not fit
     */
    Object check(String id, Object value, boolean byApp) {
        SchemaBean s = schema.get(id);
        if (s == null) {
            throw new IllegalArgumentException("dp " + id + " is not supported");
        }
        if (byApp && !s.mode.contains("w")) {
            throw new IllegalArgumentException("dp " + id + " is read-only");
        }
        switch (s.schemaType) {
            case "bool":
                if (value instanceof Boolean) return value;
                break;
            case "value":
                if (value instanceof Integer || value instanceof Long || value instanceof Short) {
                    ValueSchemaBean v = SchemaMapper.toValueSchema(s.property);
                    long n = ((Number) value).longValue();
                    if (n < v.min || n > v.max) {
                        throw new IllegalArgumentException("dp " + id + " must be within " + v.min + ".." + v.max);
                    }
                    return (int) n;
                }
                break;
            case "enum":
                if (SchemaMapper.toEnumSchema(s.property).range.contains(value)) return value;
                break;
            case "string":
                if (value instanceof String
                        && ((String) value).length() <= JSON.parseObject(s.property).getIntValue("maxlen")) {
                    return value;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("dp " + id + " does not take " + value);
    }
}
