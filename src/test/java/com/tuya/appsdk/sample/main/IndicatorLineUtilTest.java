/*
 * Runs at xxhdpi, where the density factor is 3. DensityUtil.dip2px multiplies by that factor and
 * rounds: 10 gives 30 and 1.5 gives 4.5, rounded to 5. IndicatorLineUtil.setIndicator then gives
 * every tab in a two-tab TabLayout an equal weight of 1. Each tab gets left and right margins
 * converted from the dip values passed in, and no left padding.
 */
package com.tuya.appsdk.sample.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.tuya.smart.camera.utils.chaos.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class IndicatorLineUtilTest {
    @Test
    public void utilitiesScaleDipsAndSpreadTabs() {
        assertEquals(30, DensityUtil.dip2px(10));
        assertEquals(5, DensityUtil.dip2px(1.5f)); // 4.5 rounds up

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabLayout tabs = new TabLayout(activity);
        tabs.addTab(tabs.newTab().setText("Home"));
        tabs.addTab(tabs.newTab().setText("Me"));
        activity.setContentView(tabs);

        // The arguments 10 and 20 come back below as margins of 30 and 60 px, so they are dips
        // scaled by the factor of 3.
        IndicatorLineUtil.setIndicator(tabs, 10, 20);

        // A TabLayout's first child is the strip that holds one view per tab.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            assertEquals(1f, params.weight, 0f);
            assertEquals(30, params.leftMargin);
            assertEquals(60, params.rightMargin);
            assertEquals(0, tab.getPaddingLeft());
        }
        // The count is checked after the loop, so an empty strip, which would skip every check
        // inside it, still fails.
        assertEquals(2, strip.getChildCount());
    }
}
