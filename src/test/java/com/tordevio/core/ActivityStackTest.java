/*
 * Checks that ActivityStack follows real Robolectric lifecycles of two activities: which one is
 * current, which are held, the start count, and finishing by a filter. Once the last activity is
 * finishing and paused, no activity is current.
 */
package com.tordevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tordevio.core.activity.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ActivityStackTest {
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    @Test
    public void answersFromRealLifecycles() {
        ActivityStack stack = ActivityStack.getInstance();
        // setup drives create, start, resume and visible, so the first activity becomes current.
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(stack.isCurrentActivity(FirstActivity.class));

        // The first activity is stopped before the second starts; the test expects a start count
        // of 1 after that.
        first.pause().stop();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        assertSame(second.get(), stack.getCurrentActivity());
        assertTrue(stack.containsActivity(FirstActivity.class));
        assertEquals(1, stack.getStartCount());

        // Only matching activities are finished, and they leave the stack at once.
        stack.finishMatching(new ActivityStack.ActivityFilter() {
            @Override
            public boolean matches(Activity activity) {
                return activity instanceof FirstActivity;
            }
        });
        assertTrue(first.get().isFinishing());
        assertFalse(stack.containsActivity(FirstActivity.class));

        // finish alone is not enough; the stack reports no current activity only after the pause
        // that follows.
        second.get().finish();
        second.pause();
        assertNull(stack.getCurrentActivity());
    }
}
