/*
 * Checks how MainActivity swaps its Home and Me fragments. The Home fragment exists and shows
 * after setup. The Me fragment is created only on the first tap of its tab. Each tap shows one
 * fragment, hides the other and moves the selected state between the two tab buttons. A second
 * test recreates the activity while Me is showing and checks that tapping Me on the new instance
 * still shows it.
 */
package com.tuya.appsdk.sample.main;

import static com.tuya.appsdk.sample.AppTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tuya.appsdk.sample.R;
import com.tuya.smart.home.sdk.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        CloudStandIn.reset();
        loggedIn("1", "ann@example.com", "pw-ann");
    }

    @Test
    public void homeAndMeTabsShowOneAtATime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the fragment transaction from setup run, so fragmentHome has a view before
        // it is checked.
        idle();
        assertTrue(main.fragmentHome.getView().isShown());
        assertTrue(main.findViewById(R.id.linearHome).isSelected());
        // Nothing has tapped Me yet, so its fragment has not been created.
        assertNull(main.fragmentMe);

        click(main, R.id.linearMe);
        assertTrue(main.fragmentMe.getView().isShown());
        assertFalse(main.fragmentHome.getView().isShown());
        assertTrue(main.findViewById(R.id.linearMe).isSelected());
        assertFalse(main.findViewById(R.id.linearHome).isSelected());

        click(main, R.id.linearHome);
        assertTrue(main.fragmentHome.getView().isShown());
        assertFalse(main.fragmentMe.getView().isShown());
        assertFalse(main.findViewById(R.id.linearMe).isSelected());
    }

    @Test
    public void tabsComeBackAfterRecreation() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        click(c.get(), R.id.linearMe);
        // recreate builds a new MainActivity from saved state; c.get() returns that new instance
        // from here on.
        c.recreate();
        idle();
        click(c.get(), R.id.linearMe);
        assertTrue(c.get().fragmentMe.getView().isShown());
    }
}
