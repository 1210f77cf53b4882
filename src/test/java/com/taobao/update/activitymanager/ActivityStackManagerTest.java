/*
 * Tests the shared ActivityStackManager singleton: the top follows pushes and pops, clearing
 * finishes the activities it holds and empties it, and it accepts pushes again afterwards. The
 * final clear leaves the singleton empty for later tests.
 */
package com.taobao.update.activitymanager;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    @Test
    public void peekTopActivityFollowsPushPopAndClear() {
        ActivityStackManager stack = ActivityStackManager.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        stack.pushToActivityStack(first);
        stack.pushToActivityStack(second);
        // Second is pushed twice, yet one pop makes first the top. So the duplicate push does not
        // leave a second copy of it above first.
        stack.pushToActivityStack(second);
        assertSame(second, stack.peekTopActivity());

        stack.popFromActivityStack(second);
        assertSame(first, stack.peekTopActivity());

        stack.clearActivityStack();
        assertTrue(first.isFinishing());
        assertNull(stack.peekTopActivity());
        stack.pushToActivityStack(second);
        assertSame(second, stack.peekTopActivity());
        stack.clearActivityStack();
    }
}
