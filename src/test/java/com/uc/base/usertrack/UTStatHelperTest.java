/*
 * Initialises the user-track helper with a global property and a rule finder, then checks page
 * views, tagged clicks and custom events on the default tracker. The tracker's sent list holds one
 * map per event, and last() reads the newest one. pageShow must come before pageHide, and the page
 * view is sent on hide.
 */
package com.uc.base.usertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.uc.base.usertrack.viewtracker.UTDataProvider;
import com.uc.base.usertrack.viewtracker.UTTrackerManager;
import com.uc.base.usertrack.viewtracker.dao.StatisticRuleEntity;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UTStatHelperTest {
    /**
     * Reads the newest event; callers must make sure at least one was sent.
     */
    private static Map<String, String> last(UTTracker tracker) {
        return tracker.sent.get(tracker.sent.size() - 1);
    }

    @Test
    public void pagesClicksAndCustomEventsReachTheTracker() {
        Application app = RuntimeEnvironment.getApplication();
        UTDataProvider provider = new UTDataProvider() {
            @Override public com.uc.base.usertrack.viewtracker.UTRuleFinder getUTRuleFinder() {
                // Only the tag "buy" has a rule, and it names page Detail and field buyButton.
                // Every other tag gets null.
                return tag -> "buy".equals(tag)
                        ? new StatisticRuleEntity(tag, "2101", "Detail", "a1", "b2", "c3", "d4", "buyButton", null)
                        : null;
            }
            @Override public boolean needRegisterActivityLifecycle() { return true; }
        };
        UTStatHelper helper = UTStatHelper.getInstance();
        // The singleton map becomes a global property, which the tracker must then report.
        helper.init(app, Collections.singletonMap("appChannel", "test"), null, provider);
        UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
        assertEquals("test", tracker.getGlobalProperty("appChannel"));

        // Runs an activity through its lifecycle after init, while lifecycle registration is
        // requested by the provider, before the page is shown.
        Robolectric.buildActivity(Activity.class).setup();
        UtStatPageInfo page = new UtStatPageInfo();
        page.pageName = "Detail";
        page.spmA = "a1";
        page.spmB = "b2";
        helper.pageShow(page, Collections.singletonMap("id", "7"));
        // Counting here proves that pageHide sends exactly one event.
        int before = tracker.sent.size();
        helper.pageHide();
        Map<String, String> pageView = last(tracker);
        assertEquals(before + 1, tracker.sent.size());
        assertEquals("Detail", pageView.get("page"));
        assertEquals("7", pageView.get("id"));
        // spm-cnt is built from the page's spmA and spmB, so it starts with a1.b2.
        assertTrue(pageView.get("spm-cnt").startsWith("a1.b2"));

        UTTrackerManager.statClickWithTag("buy");
        // The click event takes its field and page from the rule found for the tag.
        assertEquals("buyButton", last(tracker).get("_field_arg1"));
        assertEquals("Detail", last(tracker).get("_field_page"));
        int count = tracker.sent.size();
        // A tag without a rule sends nothing, because the finder returns null.
        UTTrackerManager.statClickWithTag("unknown-tag");
        assertEquals(count, tracker.sent.size());

        helper.custom("Detail", "share", Collections.singletonMap("to", "friend"));
        // The event name becomes arg1, and the extra map is merged into the event.
        assertEquals("share", last(tracker).get("_field_arg1"));
        assertEquals("friend", last(tracker).get("to"));
    }
}
