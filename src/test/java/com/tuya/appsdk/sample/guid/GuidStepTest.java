/*
 * Tests the three guide pages' results. Navigating up or pressing back gives "back", and the skip
 * menu gives "remove". Finishing step 3 gives "remove", which step 2 passes on.
 */
package com.tuya.appsdk.sample.guid;

import static com.tuya.appsdk.sample.AppTestSupport.assertResult;
import static com.tuya.appsdk.sample.AppTestSupport.navigateUp;
import static com.tuya.appsdk.sample.AppTestSupport.next;
import static com.tuya.appsdk.sample.AppTestSupport.relay;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tuya.appsdk.sample.resource.R;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The guide's pages and the results they give back. */
@RunWith(RobolectricTestRunner.class)
public class GuidStepTest {

    @Before
    public void setUp() {
        // Starts each test from an empty CloudStandIn state.
        CloudStandIn.reset();
    }

    @Test
    public void everyPageGivesBackOnNavigationAndRemoveOnSkip() {
        // Each page is built twice because an instance finishes once it gives its result.
        for (Class<? extends Activity> page : List.of(GuidStep1.class, GuidStep2.class, GuidStep3.class)) {
            Activity back = Robolectric.buildActivity(page).setup().get();
            navigateUp(back);
            assertResult(back, "back");

            Activity skip = Robolectric.buildActivity(page).setup().get();
            shadowOf(skip).clickMenuItem(R.id.menu_skip);
            assertResult(skip, "remove");
        }
    }

    @Test
    public void lastPageFinishesGuideAndBackStaysOnPreviousPage() {
        GuidStep2 step2 = Robolectric.buildActivity(GuidStep2.class).setup().get();
        step2.findViewById(R.id.btn_step2).performClick();
        GuidStep3 step3 = next(step2, GuidStep3.class);
        // Back from step 3, relayed to step 2, must leave step 2 open.
        step3.onBackPressed();
        assertResult(step3, "back");
        relay(step3, step2);
        assertFalse(step2.isFinishing());

        step2.findViewById(R.id.btn_step2).performClick();
        step3 = next(step2, GuidStep3.class);
        // Finishing step 3 returns "remove", and once relayed step 2 returns "remove" too.
        step3.findViewById(R.id.btn_step3).performClick();
        assertResult(step3, "remove");
        relay(step3, step2);
        assertResult(step2, "remove");
    }
}
