// Stand-in for the outside SDK's log plugin interface (the members this app calls).
package com.tuya.smart.interior.log;

import java.util.Map;

public interface ITuyaLogPlugin {
    void beginEvent(String eventId, String traceId, Map<String, Object> publicParams, Map<String, Object> privateParams);

    void trackEvent(String traceId, Map<String, Object> publicParams, Map<String, Object> privateParams);

    void endEvent(String traceId, Map<String, Object> publicParams, Map<String, Object> privateParams);

    void event(String eventId, Map<String, Object> params);
}
