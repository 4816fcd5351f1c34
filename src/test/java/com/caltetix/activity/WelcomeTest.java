/*
 * Tests the timed welcome screen under Robolectric's paused main looper: the clock is advanced in
 * steps with idleFor, and the shadow reports which activity, if any, was started. The first run
 * leads to AppGuide, whose start button opens the main screen and finishes the guide. A later run
 * goes straight to the main screen, and a welcome destroyed before its delay ends starts nothing.
 */
package com.caltetix.activity;

import android.app.Activity;
import android.content.Intent;

import com.caltetix.AppTestCase;
import com.caltetix.activitys.MainActivity_;
import com.caltetix.wap.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old start: the welcome screen shows for 2000 ms, then leads to the program's home, the first
 * time through the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTestCase {

    @Test
    public void theFirstStartGoesThroughTheGuideToTheHomeScreenAndLaterStartsStraightThere() {
        Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // (showing the window itself advances the clock a few ms)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1900 ms nothing has started yet; the 100 ms more in after crosses the 2000 ms delay.
        assertNull(shadowOf(first).getNextStartedActivity());
        Intent guide = after(first, 100);
        assertEquals(AppGuide.class.getName(), guide.getComponent().getClassName());

        Activity appGuide = Robolectric.buildActivity(AppGuide.class, guide).setup().get();
        appGuide.findViewById(R.id.buttonStart).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(appGuide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(appGuide.isFinishing());

        // No guide this time: a second welcome in the same test goes straight to the main screen
        // once 2000 ms pass.
        Activity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity_.class.getName(), after(later, 2000).getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheWelcomeOpensNothingLater() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Tearing the screen down at 1000 ms and then running past the 2000 ms mark checks that
        // the pending jump does not fire once the screen is gone.
        welcome.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    /**
     * Advances the clock, requires the welcome to have finished itself, and returns the intent it
     * started, or null if none.
     */
    private static Intent after(Activity welcome, long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }
}
