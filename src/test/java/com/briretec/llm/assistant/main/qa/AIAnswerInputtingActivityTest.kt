/*
 * Opens AIAnswerInputtingActivity with a keyword extra after initialising AppGlobals, then checks
 * the suggestion list, the send button, the clear button and the answer type option. start
 * replaces AHRouter's setup with one whose native processor records each path and keyword in
 * opened and reports success. Flutter and tiny app routes fail, so a send can be checked without
 * opening a real page. Suggestions are compared with the server's own autocomplete answer for the
 * same keyword.
 */
package com.briretec.llm.assistant.main.qa

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.views.SearchOptionView
import com.briretec.router.core.AHRouter
import com.briretec.router.core.IRouteConfig
import com.briretec.router.core.RouteResult
import com.briretec.router.core.processor.IFlutterRouteProcessor
import com.briretec.router.core.processor.INativeRouteProcessor
import com.briretec.router.core.processor.ITinyAppRouteProcessor
import com.briretec.server.AppServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AIAnswerInputtingActivityTest {

    /**
     * The list lives in the companion, so the router callback writes to a list that outlives each
     * test instance; start clears it before every use.
     */
    companion object {
        /** The pages the router was asked to open, as "path keyword" (the router is set up once a run). */
        private val opened = mutableListOf<String>()
    }

    /**
     * Unlike the other waits, this one has no final idle and does not fail on timeout; the
     * assertions that follow report a miss.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** What the app's start does before any screen opens. */
    @Before
    fun startApp() {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
    }

    private fun start(keyword: String): AIAnswerInputtingActivity {
        opened.clear()
        AHRouter.init(object : IRouteConfig {
            override fun getCoreSchemeOfCurrentApp() = "alidoctor"
            override fun getFlutterRouteProcessor() = IFlutterRouteProcessor { _, _, _, _ -> RouteResult.fail("flutter") }
            // Records the path and its keyword query, so the send test can check both; reporting
            // success ends the routing there.
            override fun getNativeRouteProcessor() = INativeRouteProcessor { _, path, query, _ ->
                opened += "$path ${query["keyword"]}"
                RouteResult.success()
            }
            override fun getTinyAppRouteProcessor() = ITinyAppRouteProcessor { _, _, _ -> RouteResult.fail("tiny") }
        }, false)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, AIAnswerInputtingActivity::class.java).putExtra("keyword", keyword)
        return Robolectric.buildActivity(AIAnswerInputtingActivity::class.java, intent).setup().get()
    }

    @Test
    fun aTypedQuestionShowsSuggestionsAndSendOpensTheAnswer() {
        val activity = start("高血压")
        // suggestions are asked for half a second after the last keystroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val list = activity.findViewById<RecyclerView>(R.id.ai_answer_input_suggestions)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ai_answer_input_suggestions_fl).visibility)
        val suggestions = (list.adapter as AIAnswerSuggestionsAdapter).items
        // Asks the server the same autocomplete call directly; the adapter must hold exactly its
        // result strings, in the same order.
        val served = JSONObject(AppServer.call("mtop.briretec.doctor.llm.search.autocomplate", "1.0",
            "{\"keyword\":\"高血压\"}")).getJSONObject("data").getJSONArray("result")
        assertEquals((0 until served.length()).map { served.getString(it) }, suggestions)
        // Guards against both sides being empty, which would let the equality above pass
        // trivially.
        assertTrue(suggestions.isNotEmpty())

        val send = activity.findViewById<View>(R.id.ai_answer_input_send)
        assertTrue(send.isEnabled)
        send.performClick()
        waitFor { opened.isNotEmpty() }
        // Send must open the Q&A route with the typed keyword and nothing else.
        assertEquals(listOf("/main/qa 高血压"), opened)
    }

    @Test
    fun clearingTheInputHidesTheSuggestionsShownForItsText() {
        val activity = start("高血压")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val suggestions = activity.findViewById<View>(R.id.ai_answer_input_suggestions_fl)
        waitFor { suggestions.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, suggestions.visibility)

        activity.findViewById<View>(R.id.ai_answer_input_clear).performClick()
        // Idling past the suggestion delay again checks that clearing still leaves the list hidden
        // once any pending request is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertEquals(View.GONE, suggestions.visibility)
        val history = activity.findViewById<View>(R.id.ai_answer_input_history_list)
        val welcome = activity.findViewById<View>(R.id.ai_answer_welcome_view)
        // Either the history view or the welcome view is accepted in place of the suggestions.
        assertTrue(history.visibility == View.VISIBLE || welcome.visibility == View.VISIBLE)
    }

    @Test
    fun anEmptyInputAsksForNothingAndCannotBeSent() {
        val activity = start("")
        // No suggestion answer is awaited here; the 600 ms idle only shows that nothing makes the
        // list visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertEquals(View.GONE, activity.findViewById<View>(R.id.ai_answer_input_suggestions_fl).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ai_answer_welcome_view).visibility)
        assertFalse(activity.findViewById<View>(R.id.ai_answer_input_send).isEnabled)
    }

    @Test
    fun theAnswerTypeOptionNamesTheChosenTypeAndATapOpensTheChoices() {
        val activity = start("")
        val row = activity.findViewById<ViewGroup>(R.id.ai_answer_input_options_view).getChildAt(0) as ViewGroup
        // The option to tap is the one whose name matches the answer type selected in the doctor
        // info cache; single fails if none or several match.
        val chosen = DoctorInfoCacheManager.getInstance().selectAnswerType.text
        val option = (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<SearchOptionView>()
            .single { it.findViewById<TextView>(R.id.search_option_view_name).text.toString() == chosen }

        option.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A tap must open a popup window, taken as the shadow application's latest one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true)
    }
}
