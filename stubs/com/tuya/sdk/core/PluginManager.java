// Stand-in for the outside SDK's plugin registry: services kept in memory by interface.
package com.tuya.sdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private PluginManager() {
    }

    public static <T> void registerService(Class<T> api, T impl) {
        SERVICES.put(api, impl);
    }

    public static void unregisterService(Class<?> api) {
        SERVICES.remove(api);
    }

    /** The implementation registered for api, or null. */
    public static <T> T service(Class<T> api) {
        return api.cast(SERVICES.get(api));
    }
}
