/*
 * Reports analytics for pairing sessions through a log plugin, in two styles. One-off events
 * (token type, step, timed) go out through reportEvent under fixed event tags, but only when the
 * pairing mode maps to a type label. A tracked session begins in startSession, which sets traceId;
 * reportStep adds steps to it, and reportConfigResult ends it and clears traceId, so steps sent
 * outside a session are ignored. All callers share the instance from getInstance, and therefore
 * one traceId.
 */
package com.tuya.sdk.hardware;

import android.text.TextUtils;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.interior.log.ITuyaLogPlugin;

import java.util.HashMap;
import java.util.Map;

public class MultiModeActivatorStat {
	public final static String TAG = "MultiModeActivatorStatHelper";

	/**
	 * Looked up once when the instance is built; it may be null, so every send checks it and
	 * otherwise only writes the debug log.
	 */
	public final ITuyaLogPlugin logPlugin = PluginManager.service(ITuyaLogPlugin.class);

	// 通过beginEvent发送的埋点事件标签
	public final static String BEGIN_EVENT = "9bdc5e88ec8589fbe7fd49847ef5bc61";
	// 上报类型的事件标签
	public final static String TOKEN_EVENT = "bc78b0af622a504d8d1d7dc12bf84f0c";
	// 上报步骤的事件标签
	public final static String STEP_EVENT = "f22f53893cedc95aa34844b792f341ba";
	// 上报耗时的事件标签
	public final static String TIMED_TOKEN_EVENT = "3c99d3ab3debaf41d896296b490d2a85";

	// 事件label ：绑定失败
	public final static String UPDATE_DEVICE_FAILURE = "update_device_failure";
	// 事件label ：绑定
	public final static String UPDATE_DEVICE = "update_device";
	// 事件label ：在线
	public final static String ONLINE = "online";
	// 事件label ：token失败
	public final static String TOKEN_FAILURE = "token_failure";
	// wifi_config_ble_wifi
	public final static String BLE_WIFI_TYPE = "wifi_config_ble_wifi";
	// wifi_config_ble_wifi_2
	public final static String BLE_WIFI_2_TYPE = "wifi_config_ble_wifi_2";
	// wifi_config_ble_wifi_3
	public final static String BLE_WIFI_3_TYPE = "wifi_config_ble_wifi_3";
	// wifi_config_ble_wifi_4
	public final static String BLE_WIFI_4_TYPE = "wifi_config_ble_wifi_4";

	/**
	 * 统一埋点id
	 */
	public String traceId;

	/**
	 * Holder idiom: the JVM builds INSTANCE once, when this nested class is first initialized on
	 * the first getInstance call.
	 */
	public static final class SingletonHolder {

		public static MultiModeActivatorStat getInstance() {
			return INSTANCE;
		}

		public static final MultiModeActivatorStat INSTANCE = new MultiModeActivatorStat();
	}

	public static MultiModeActivatorStat getInstance() {
		return SingletonHolder.getInstance();
	}


	public MultiModeActivatorStat() {
	}

	/**
	 * An unmapped mode returns before traceId changes. Otherwise a fresh traceId replaces any
	 * current one, and the session begins with type and token as public parameters.
	 */
	public void startSession(String wifiToken, int mode) {
		String type = mapBleType(mode);
		if (TextUtils.isEmpty(type)) {
			return;
		}
		traceId = generateTraceId(this);
		Map<String, Object> map = new HashMap<>();
		map.put("type", type);
		map.put("token", wifiToken);
		beginTrackedEvent(map, null);
	}

	/**
	 * 开始事件追踪
	 */
	private void beginTrackedEvent(Map<String, Object> publicParams, Map<String, Object> privateParams) {
		L.d(TAG, "beginEvent, traceId: " + traceId + ",   publicMap: " + publicParams + ",   privateMap:" + privateParams);
		if (null != logPlugin) {
			logPlugin.beginEvent(BEGIN_EVENT, traceId, publicParams, privateParams);
		}
	}

	/**
	 * 追踪事件的中间步骤
	 */
	private void trackEvent(Map<String, Object> publicParams, Map<String, Object> privateParams) {
		L.d(TAG, "trackEvent, traceId: " + traceId + ",   publicMap: " + publicParams + ",   privateMap:" + privateParams);
		if (null != logPlugin) {
			logPlugin.trackEvent(traceId, publicParams, privateParams);
		}
	}

	/**
	 * 结束事件追踪
	 */
	private void endTrackedEvent(Map<String, Object> publicParams, Map<String, Object> privateParams) {
		L.d(TAG, "endEvent, traceId: " + traceId + ",   publicMap: " + publicParams + ",   privateMap:" + privateParams);
		if (null != logPlugin) {
			logPlugin.endEvent(traceId, publicParams, privateParams);
		}
	}

	/**
	 * 普通事件埋点
	 */
	public void reportEvent(String event, Map<String, Object> map) {
		L.d(TAG, "event, event: " + event + ",   map: " + map);
		if (null != logPlugin) {
			logPlugin.event(event, map);
		}
	}

	/**
	 * 事件追踪器唯一标示
	 *
	 * @param key 有可能会是对象
	 * @return 根据key生成唯一字符串
	 */
	private String generateTraceId(Object key) {
		// Joins the class name, the hex hash code and the current milliseconds with @, and returns
		// the MD5 digest in Base64. Since the caller passes this shared instance, only the
		// timestamp differs between calls.
		return MD5Util.md5AsBase64(key.getClass().getName() + "@" + Integer.toHexString(key.hashCode()) + "@" + System.currentTimeMillis());
	}

	// 配网模式转换为埋点类型，未知模式返回null
	private String mapBleType(int mode) {
		// Example: modes 304 and 404 both give wifi_config_ble_wifi_3, while mode 102 gives null,
		// and the mode-based report methods then send nothing.
		if (mode == 101) {
			return BLE_WIFI_TYPE;
		} else if (mode == 301) {
			return BLE_WIFI_2_TYPE;
		} else if (mode == 404 || mode == 304) {
			return BLE_WIFI_3_TYPE;
		} else if (mode == 413 || mode == 303) {
			return BLE_WIFI_4_TYPE;
		}
		return null;
	}

	/**
	 * The int-mode overloads only translate the mode and pass a possibly null type on; the String
	 * overloads do the empty-type check.
	 */
	public void reportTokenType(String wifiToken, int mode) {
		String type = mapBleType(mode);
		reportTokenType(wifiToken, type);
	}

	// token type
	public void reportTokenType(String wifiToken, String type) {
		if (TextUtils.isEmpty(type)) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("token", wifiToken);
		map.put("type", type);
		reportEvent(TOKEN_EVENT, map);
	}

	public void reportStepEvent(String wifiToken, String step, int mode, String pid, String uuid) {
		String type = mapBleType(mode);
		reportStepEvent(wifiToken, step, type, pid, uuid);
	}

	public void reportStepEvent(String wifiToken, String step, String type, String pid, String uuid) {
		if (TextUtils.isEmpty(type)) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("type", type);
		map.put("token", wifiToken);
		map.put("step", step);
		map.put("pid", pid);
		map.put("uuid", uuid);
		// Times and timestamps are stored as decimal strings, and currentTime is the wall-clock
		// milliseconds at the moment of reporting.
		map.put("currentTime", String.valueOf(System.currentTimeMillis()));
		reportEvent(STEP_EVENT, map);
	}

	public void reportTimedEvent(String wifiToken, int time, int mode, String pid, String uuid) {
		String type = mapBleType(mode);
		reportTimedEvent(wifiToken, time, type, pid, uuid);
	}

	public void reportTimedEvent(String wifiToken, int time, String type, String pid, String uuid) {
		if (TextUtils.isEmpty(type)) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("type", type);
		map.put("token", wifiToken);
		map.put("time", String.valueOf(time));
		map.put("pid", pid);
		map.put("uuid", uuid);
		map.put("currentTime", String.valueOf(System.currentTimeMillis()));
		reportEvent(TIMED_TOKEN_EVENT, map);
	}

	public void reportStep(String step) {
		if (TextUtils.isEmpty(traceId)) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("step", step);
		// Step data go in the private map with no public parameters and attach to the current
		// traceId.
		trackEvent(null, map);
	}

	public void reportConfigResult(boolean success, String msg) {
		if (TextUtils.isEmpty(traceId)) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		// msg is added only on failure and only when non-empty; a success result never carries it.
		if (success) {
			map.put("config_result", "success");
		} else {
			map.put("config_result", "failure");
			if (!TextUtils.isEmpty(msg)) {
				map.put("msg", msg);
			}
		}
		endTrackedEvent(map, null);
		// Cleared after the end event is sent, so later steps and results are ignored until the
		// next startSession.
		traceId = null;
	}
}
