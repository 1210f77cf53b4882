/*
 * Checks that the channel search input, reached through the router rather than started directly,
 * shows a matching guideline title once a keyword is typed. The test first initialises the app
 * globals and the router task, then signs in. It opens the route with the search-type and source
 * extras, takes the intent the router started, and builds the activity from that intent so the
 * page sees exactly those extras. After typing, it polls the visible text of the whole window
 * until the expected title appears or 20 seconds pass.
 */
package com.briretec.llm.assistant.main.channel

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.router.core.AHRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** The channel's search input (`/search/channel/input`), opened with the extras the channel page sends, suggests titles as one types. */
@RunWith(RobolectricTestRunner::class)
class ChannelSearchInputActivityTest {

    /**
     * Collects the trimmed text of every shown TextView under v, depth first, and a hidden subtree
     * gives nothing. A RecyclerView is measured with both specs 0 (unspecified) and laid out at
     * 1080 by 1920 first, because its rows only exist as children after a layout pass.
     */
    private fun texts(v: View): List<String> {
        if (!v.isShown) return emptyList()
        if (v is RecyclerView) {
            v.measure(0, 0)
            v.layout(0, 0, 1080, 1920)
        }
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.trim())
    }

    @Test
    fun typingAKeywordShowsSuggestions() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        AHRouter.open(app, "/search/channel/input",
            hashMapOf("extra_search_type" to SearchType.GUIDELINE.type, "source" to "channel_${SearchType.GUIDELINE.subName}"))
        shadowOf(Looper.getMainLooper()).idle()
        // The router starts the activity from the application context, so the intent is read from
        // the application's shadow and not from an activity's.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(ChannelSearchInputActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ChannelSearchInputActivity::class.java, intent).setup().visible().get()
        val input = activity.findViewById<EditText>(R.id.search_input)
        input.setText("高血压")

        val title = "中国高血压防治指南（示例版）"
        val end = System.currentTimeMillis() + 20000
        // Each round advances the main looper by 100 ms so delayed posts can run, and sleeps 20 ms
        // to give background threads wall time.
        while (title !in texts(activity.window.decorView) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(texts(activity.window.decorView).toString(), title in texts(activity.window.decorView))
    }
}
