// Stand-in for the outside camera SDK's manager: one shared Builder holding the host's stat event and log.
package com.tuya.smart.camera;

import com.tuya.smart.camera.toolkit.api.ILog;
import com.tuya.smart.camera.toolkit.api.IStatEvent;

public final class CameraSDKManager {
    private static final Builder BUILDER = new Builder();

    private CameraSDKManager() {
    }

    /** The SDK's builder, the same object on every call; unset parts are null. */
    public static Builder Builder() {
        return BUILDER;
    }

    public static class Builder {
        private IStatEvent statEvent;
        private ILog log;

        public Builder setIStatEvent(IStatEvent statEvent) {
            this.statEvent = statEvent;
            return this;
        }

        public Builder setILog(ILog log) {
            this.log = log;
            return this;
        }

        public IStatEvent getIStatEvent() {
            return statEvent;
        }

        public ILog getILog() {
            return log;
        }
    }
}
