package com.briretec.llm.assistant.main.network

import android.app.Activity
import android.os.Looper
import com.ut.mini.UTAnalytics
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Experiment buckets: fetched when a mapped page is created, then attached to that page's tracking. */
@RunWith(RobolectricTestRunner::class)
class ExperimentManagerTest {
    /** Named as the home screen, which ExperimentManager maps to the "home" page id by simple class name. */
    class MainActivity : Activity()

    /** A page with no experiments. */
    class OtherActivity : Activity()

    @Test
    fun homeExperimentsReachItsPagePropertiesAndEvents() {
        ExperimentManager.init(RuntimeEnvironment.getApplication())
        val tracker = UTAnalytics.getInstance().defaultTracker
        val other = Robolectric.buildActivity(OtherActivity::class.java).create().get()
        val home = Robolectric.buildActivity(MainActivity::class.java).create().get()

        // events of the server's page name for "home" carry the experiments once the fetch is back
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            tracker.send(mutableMapOf("PAGE" to "Page_Home"))
            if (tracker.sent.last()["experiments"] != null) break
            Thread.sleep(10)
        }
        val experiments = tracker.sent.last()["experiments"]
        assertEquals("exp-home-entry", JSONArray(experiments).getJSONObject(0).getString("experimentId"))

        tracker.pageAppear(home)
        tracker.pageDisAppear(home)
        assertEquals(experiments, tracker.sent.last()["experiments"])

        tracker.pageAppear(other)
        tracker.pageDisAppear(other)
        assertNull(tracker.sent.last()["experiments"])
        tracker.send(mutableMapOf("PAGE" to "Page_Other"))
        assertTrue(tracker.sent.last()["experiments"] == null)
    }
}
