package com.briretec.llm.assistant.main.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchTipAdapter
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.inspect.task.ARouterTask
import com.briretec.router.core.AHRouter
import com.taobao.login4android.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.briretec.llm.assistant.main.home.MainActivityTest
import com.taobao.mobile.dipei.login.SignIn

/**
 * The search screens as the app opens them, answered by the server stand-in: by their routes where the route table is in
 * the build (`search`); the input and results screens with the extras their callers send (`/search/inputing` is turned
 * to the Q&A input by the route interceptor, and the `main` table that holds `/main/search2` is not in the build yet).
 */
@RunWith(RobolectricTestRunner::class)
class SearchScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app's globals and the boot task that sets up the router, as the app's cold start runs them. */
    @Before
    fun boot() {
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Lets the gateway answer and the window lay out its frames, until [done] or 10 s. */
    private fun waitFor(activity: Activity, done: () -> Boolean) {
        val root = activity.window.decorView
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("screen did not show what was expected", done())
    }

    private fun <T : Activity> openRoute(path: String, type: Class<T>, params: HashMap<String, String> = hashMapOf()): T {
        AHRouter.open(app, path, params)
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, type).apply { extras.forEach { putExtra(it.first, it.second) } }
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /** The rows the results tab for [type] lists (titles), empty while that tab has no list yet. */
    private fun rows(page: SearchResultTypeActivity, type: SearchType): List<String> {
        val tab = page.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("type") == type.type }
        val list = tab?.view?.findViewById<RecyclerView>(R.id.rv_search_result)?.adapter as? ConcatAdapter ?: return emptyList()
        return list.adapters.filterIsInstance<MultiSearchResultAdapter>().flatMap { it.items }.map { it.title ?: "" }
    }

    @Test
    fun typingAQueryShowsTheServersSuggestions() {
        val page = open(SearchSuggestionActivity::class.java)
        page.findViewById<EditText>(R.id.et_search).setText("高血压")
        val tips = page.findViewById<RecyclerView>(R.id.rv_search_tip)
        val shown = { (tips.adapter as SearchTipAdapter).items }
        waitFor(page) { tips.visibility == View.VISIBLE && shown().any { it.contains("中国高血压防治指南") } }
        assertTrue(shown().none { it.contains("糖尿病") })
    }

    @Test
    fun drugCatalogueListsClassesAndDrillsDownToTheDrugs() {
        val page = openRoute("/search/drugs_diseases", SearchDrugsAndDiseasesActivity::class.java)
        val root = page.window.decorView
        waitFor(page) { find(root, "钙通道阻滞剂") != null }
        var row = find(root, "钙通道阻滞剂")!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val leaf = shadowOf(app).nextStartedActivity
        assertEquals(SearchDrugsLeafListActivity::class.java.name, leaf.component!!.className)
        val list = Robolectric.buildActivity(SearchDrugsLeafListActivity::class.java, leaf).setup().visible().get()
        waitFor(list) { find(list.window.decorView, "氨氯地平片") != null }
        assertEquals("钙通道阻滞剂", list.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun theResultsScreenShowsTheQuerysResultsAndATabSwitchAsksForThatType() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "高血压", "type" to SearchType.MULTI_SEARCH.type, "source" to "bar")
        assertEquals("高血压", page.findViewById<TextView>(R.id.et_search).text.toString())
        waitFor(page) { rows(page, SearchType.MULTI_SEARCH).any { it.contains("高血压患者家庭血压监测") } }
        var tabView = find(page.findViewById(R.id.ltl_tab), "指南")!!
        while (!tabView.hasOnClickListeners()) tabView = tabView.parent as View
        tabView.performClick()
        waitFor(page) { rows(page, SearchType.GUIDELINE).any { it.contains("中国高血压防治指南") } }
        assertFalse(rows(page, SearchType.GUIDELINE).any { it.contains("高血压患者家庭血压监测") })
    }

    @Test
    fun aVisitorPastThreeKeywordsIsSentToLoginInsteadOfResults() {
        listOf("高血压", "糖尿病", "肺炎").forEach { CatchUtils.resetCurrentSearchNum(it) }
        val page = open(SearchSuggestionActivity::class.java)
        page.findViewById<EditText>(R.id.et_search).setText("哮喘")
        page.findViewById<View>(R.id.tv_search_btn).performClick()
        SignIn.onTheScreenShown() // the login page, where the visitor signs in
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(Login.getSid() != null)
    }

    /** The legacy results screen (no route: opened with the extras the input page sends) opens on the asked tab. */
    @Test
    @Config(shadows = [MainActivityTest.ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"])
    fun theLegacyResultsScreenOpensOnTheAskedTabWithTheServersResults() {
        val page = open(SearchResultActivity::class.java, "keyword" to "高血压", "type" to SearchType.GUIDELINE.type, "source" to "bar")
        fun shows(v: View, s: String): Boolean = v.isShown &&
            (v is TextView && v.text.contains(s) || v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), s) })
        waitFor(page) { shows(page.window.decorView, "中国高血压防治指南") }
        assertFalse(shows(page.window.decorView, "高血压患者家庭血压监测"))
    }
}
