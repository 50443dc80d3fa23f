/*
 * Converts a dip value to whole pixels using the system display density.
 */
package com.tuya.smart.camera.utils.chaos;

import android.content.res.Resources;

public final class DensityUtil {
    public static final float DIFF = 0.5F;

    public static int dip2px(float dipValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding DIFF before the int cast rounds to nearest instead of truncating: 10 dip at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dipValue * scale + DIFF);
    }
}
