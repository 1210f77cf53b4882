/*
 * Checks that the application's page stack follows screens and foreground state through the
 * activity lifecycle. The last screen set up is on top, destroying it exposes the one below, and
 * stopping the only remaining started screen sends the app to the background.
 */
package com.briretec.client.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The page stack the application starts: the top screen, and the move to the background. */
@RunWith(RobolectricTestRunner.class)
public class PageStackTest {

    @Test
    public void thePageStackFollowsTheScreensAndTellsWhenTheAppGoesToTheBackground() {
        List<String> seen = new ArrayList<>();
        // The listener is added before any screen starts, so it also sees the first move to the
        // foreground.
        PageStack.getInstance().addOnAppForegroundChangeListener(new PageStack.OnAppForegroundChangeListener() {
            @Override
            public void onAppForeground() {
                seen.add("foreground");
            }

            @Override
            public void onAppBackground() {
                seen.add("background");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), PageStack.getInstance().getTopActivity());

        // Destroying the top screen pops it. The first screen is still started, so the app stays
        // in the foreground.
        second.pause().stop().destroy();
        assertSame(first.get(), PageStack.getInstance().getTopActivity());
        assertTrue(PageStack.getInstance().isAppOnForeground());
        // Stopping the last started screen is what sends the app to the background.
        first.pause().stop();
        assertFalse(PageStack.getInstance().isAppOnForeground());
        // Each change is reported once, in order.
        assertEquals(List.of("foreground", "background"), seen);
    }
}
