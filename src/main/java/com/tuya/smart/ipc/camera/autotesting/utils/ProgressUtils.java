/*
 * Puts a dimmed, touch-absorbing loading cover with a centred spinner over an activity's content
 * view, then takes it away again. One static weak reference links the two calls, and showing a new
 * cover first removes the one it tracked.
 */
package com.tuya.smart.ipc.camera.autotesting.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * One loading cover at a time, over the whole content of the activity; it takes the touches
 * until it is hidden.
 */
public final class ProgressUtils {

    /**
     * Weak, so a cover that is never hidden does not keep a destroyed activity's views alive. It
     * is null when no cover is tracked.
     */
    private static WeakReference<View> sLoading;

    private ProgressUtils() {
    }

    public static void showLoadingViewFullPage(Activity activity) {
        // Without this step an earlier cover would stay attached but no longer be tracked, so no
        // later hide could remove it.
        hideLoadingViewFullPage();
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout cover = new FrameLayout(activity);
        // A clickable cover consumes taps, so the views beneath it get none while it is shown.
        cover.setClickable(true);
        // An alpha of 0x33 (51 of 255, about 20%) gives a light black tint.
        cover.setBackgroundColor(0x33000000);
        cover.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(cover, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sLoading = new WeakReference<>(cover);
    }

    public static void hideLoadingViewFullPage() {
        View cover = sLoading == null ? null : sLoading.get();
        // The parent check covers a cover that was already detached, for example when its
        // activity's views were torn down.
        if (cover != null && cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        sLoading = null;
    }
}
