/*
 * Module entry point that opens the camera auto-test program list when routed to the
 * "auto_test_camera_panel" path; any other path is ignored.
 */
package com.tuya.smart.ipc.camera.autotesting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tuya.smart.api.module.ModuleApp;
import com.tuya.smart.ipc.camera.autotesting.activity.AutoCameraTestingProgramListActivity;

public class AutoTestingApp extends ModuleApp {

    @Override
    public void route(Context context, String path, Bundle bundle, int requestCode) {
        if (TextUtils.equals(path, "auto_test_camera_panel")) {
            startActivity(context, bundle, requestCode, AutoCameraTestingProgramListActivity.class);
        }
    }

    private void startActivity(Context context, Bundle data, int requestCode,
                               Class<? extends Activity> cls) {
        if (cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtras(data);
        // A result is only requested from an Activity with a positive request code. An Application
        // context has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK there, while
        // other contexts start the activity plainly.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
