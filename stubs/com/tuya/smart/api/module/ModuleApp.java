// Stand-in for the outside SDK's router base: a module the router opens by a path.
package com.tuya.smart.api.module;

import android.content.Context;
import android.os.Bundle;

public abstract class ModuleApp {

    /** Opens what the module shows for path; a module ignores paths it does not know. */
    public void route(Context context, String path, Bundle bundle, int requestCode) {
    }
}
