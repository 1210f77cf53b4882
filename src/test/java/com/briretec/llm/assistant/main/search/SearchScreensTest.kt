/*
 * Opens the search screens either through AHRouter and the next started intent, or directly with
 * extras, and drives them against the server's answers. The tests cover suggestions, drug and
 * disease catalogues, result tabs, filters, sort orders, the visitor keyword limit and search
 * history. boot initialises AppGlobals and runs the router boot task before each test. Every
 * controller built is kept in opened, so closeAndSignOut can tear it down and clear the login.
 * find, texts, rowViews and rows read what the screens show, and waitFor idles in 100 ms steps
 * until a condition holds, failing after ten seconds.
 */
package com.briretec.llm.assistant.main.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import kotlinx.coroutines.runBlocking
import com.briretec.llm.assistant.main.search.recycerview.SearchTipAdapter
import com.briretec.llm.assistant.main.search.ui.IntelligentAnalysisView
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
import com.briretec.llm.assistant.main.article.LiteratureActivity
import com.briretec.llm.assistant.main.qa.AIAnswerInputtingActivity
import com.briretec.server.AppServer
import com.taobao.mobile.dipei.login.LoginUtil
import org.json.JSONObject
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
        // Idling after the boot task runs whatever it posted before any screen opens.
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Holds the controllers of every screen opened through open or openRoute, in order, so each
     * can be torn down after the test.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Closes the screens a test opened (their event subscriptions end) and signs out what it signed in. */
    @After
    fun closeAndSignOut() {
        opened.forEach { it.pause().stop().destroy() }
        LoginUtil().setWeedOut(null)
    }

    /**
     * A depth-first search that returns the first view whose text equals the given text exactly,
     * shown or not. Callers climb from it to the nearest parent that has a click listener.
     */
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
            // Each pass advances the main looper's clock by 100 ms, letting delayed posts and
            // layout frames run, then sleeps so background calls can finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // Checks again after the loop, so a timeout fails the test here with one message.
        assertTrue("screen did not show what was expected", done())
    }

    private fun <T : Activity> openRoute(path: String, type: Class<T>, params: HashMap<String, String> = hashMapOf()): T {
        // The route opens as an intent on the shadow application. Its target class is checked, and
        // the activity is then built from that intent, as the system would start it.
        AHRouter.open(app, path, params)
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).also { opened += it }.setup().visible().get()
    }

    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, type).apply { extras.forEach { putExtra(it.first, it.second) } }
        // Skips the router and builds the screen from an explicit intent with string extras.
        return Robolectric.buildActivity(type, intent).also { opened += it }.setup().visible().get()
    }

    /** The texts a view shows: its own and its children's, none of a view not shown (itself or a parent hidden). */
    private fun texts(v: View): List<String> = when {
        // isShown covers the view and all its parents, so a hidden subtree adds nothing; a leaf
        // that is not a TextView adds nothing either.
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOfNotNull((v as? TextView)?.text?.toString())
    }

    /** The result rows the tab for [type] shows on screen (laid out, shown), each as its texts joined; none while it shows none. */
    private fun rowViews(page: SearchResultTypeActivity, type: SearchType): List<View> {
        // Each result tab is a fragment with its search type in its arguments; a tab not yet
        // created, or without a view, gives no rows.
        val tab = page.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("type") == type.type }
        val list = tab?.view?.findViewById<RecyclerView>(R.id.rv_search_result) ?: return emptyList()
        // Rows not yet laid out have zero size and are skipped, as are hidden rows.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown && it.width > 0 && it.height > 0 }
    }

    private fun rows(page: SearchResultTypeActivity, type: SearchType): List<String> = rowViews(page, type).map { texts(it).joinToString(" ") }

    @Test
    fun typingAQueryShowsTheServersSuggestions() {
        val page = open(SearchSuggestionActivity::class.java)
        // setText alone must trigger the suggestion request; no search button is pressed.
        page.findViewById<EditText>(R.id.et_search).setText("高血压")
        val tips = page.findViewById<RecyclerView>(R.id.rv_search_tip)
        val shown = { (tips.adapter as SearchTipAdapter).items }
        waitFor(page) { tips.visibility == View.VISIBLE && shown().any { it.contains("中国高血压防治指南") } }
        // Suggestions must come from the typed query only, so none for another disease may appear.
        assertTrue(shown().none { it.contains("糖尿病") })
    }

    @Test
    fun drugCatalogueListsClassesAndDrillsDownToTheDrugs() {
        val page = openRoute("/search/drugs_diseases", SearchDrugsAndDiseasesActivity::class.java)
        val root = page.window.decorView
        waitFor(page) { find(root, "钙通道阻滞剂") != null }
        var row = find(root, "钙通道阻滞剂")!!
        // The text view itself has no listener, so the loop climbs to the row that does.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // A row tap starts the leaf list, and its intent is then used to build that screen.
        val leaf = shadowOf(app).nextStartedActivity
        assertEquals(SearchDrugsLeafListActivity::class.java.name, leaf.component!!.className)
        val list = Robolectric.buildActivity(SearchDrugsLeafListActivity::class.java, leaf).setup().visible().get()
        waitFor(list) { find(list.window.decorView, "氨氯地平片") != null }
        assertEquals("钙通道阻滞剂", list.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun aDrugClassWithAnEmptySubclassListsItsDrugsAndTheEmptyOnes() {
        // A nested JSON drug list passed as an extra: one subclass with a drug, plus one subclass
        // and one class with no children, all of which must be shown.
        val drugs = """[{"nodeName":"二氢吡啶类","children":[{"nodeName":"长效","children":[{"nodeName":"氨氯地平片","nodeId":"d1"}]},{"nodeName":"短效"}]},{"nodeName":"非二氢吡啶类"}]"""
        val list = open(SearchDrugsLeafListActivity::class.java, "pageTitle" to "钙通道阻滞剂", "firstNode" to "西药",
            "secondNode" to "钙通道阻滞剂", "drugListJson" to drugs)
        waitFor(list) { texts(list.window.decorView).containsAll(listOf("氨氯地平片", "短效", "非二氢吡啶类")) }
    }

    @Test
    fun theResultsScreenShowsTheQuerysResultsAndATabSwitchAsksForThatType() {
        // keyword, type and source are the extras the results screen is opened with; the search
        // box must show the keyword.
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "高血压", "type" to SearchType.MULTI_SEARCH.type, "source" to "bar")
        assertEquals("高血压", page.findViewById<TextView>(R.id.et_search).text.toString())
        waitFor(page) { rows(page, SearchType.MULTI_SEARCH).any { it.contains("高血压患者家庭血压监测") } }
        var tabView = find(page.findViewById(R.id.ltl_tab), "指南")!!
        while (!tabView.hasOnClickListeners()) tabView = tabView.parent as View
        tabView.performClick()
        waitFor(page) { rows(page, SearchType.GUIDELINE).any { it.contains("中国高血压防治指南") } }
        // The guideline tab must not carry the multi-search result, which shows the switch fetched
        // that type on its own.
        assertFalse(rows(page, SearchType.GUIDELINE).any { it.contains("高血压患者家庭血压监测") })
    }

    @Test
    fun aVisitorPastThreeKeywordsIsSentToLoginInsteadOfResults() {
        // Counts three distinct keywords as already searched, so the fourth, typed below, is past
        // a visitor's allowance.
        listOf("高血压", "糖尿病", "肺炎").forEach { CatchUtils.resetCurrentSearchNum(it) }
        val page = open(SearchSuggestionActivity::class.java)
        page.findViewById<EditText>(R.id.et_search).setText("哮喘")
        page.findViewById<View>(R.id.tv_search_btn).performClick()
        SignIn.onTheScreenShown() // the login page, where the visitor signs in
        // No results screen may have started; the search led only to sign-in.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(Login.getSid() != null)
    }

    @Test
    fun aTappedResultRowOpensItsPaper() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "高血压", "type" to SearchType.LITERATURE.type, "source" to "bar")
        waitFor(page) { rows(page, SearchType.LITERATURE).any { it.contains("高血压患者家庭血压监测") } }
        // Clears any starts made while loading, so the next started activity is the one from the
        // row tap.
        shadowOf(app).clearNextStartedActivities()
        rowViews(page, SearchType.LITERATURE).first { texts(it).any { t -> t.contains("高血压患者家庭血压监测") } }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val paper = shadowOf(app).nextStartedActivity
        assertEquals(LiteratureActivity::class.java.name, paper.component!!.className)
        // The paper's id must reach the literature page in the docId extra.
        assertEquals("doc-1", paper.getStringExtra("docId"))
    }

    @Test
    fun theDrugTabShowsTheQuerysDrugs() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "高血压", "type" to SearchType.DRUG.type, "source" to "bar")
        waitFor(page) { rows(page, SearchType.DRUG).any { it.contains("氨氯地平片") } }
    }

    @Test
    fun aYearChipNarrowsTheLiteratureTabToThatYearsPapers() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "治疗", "type" to SearchType.LITERATURE.type, "source" to "bar")
        // The literature tab's fragment, found by its type argument, holds the chip row.
        val tab = page.supportFragmentManager.fragments.first { it.arguments?.getString("type") == SearchType.LITERATURE.type }
        waitFor(page) { rows(page, SearchType.LITERATURE).any { it.contains("二甲双胍治疗的胃肠道反应") } }
        (find(tab.requireView().findViewById(R.id.fast_screen), "2023")!!.parent as View).performClick()
        // the hits of 2023 only, first the gout paper
        waitFor(page) { rows(page, SearchType.LITERATURE).firstOrNull()?.contains("痛风急性发作期的抗炎治疗选择") == true }
        // After the chip tap, papers from other years that the unfiltered list showed must be
        // gone.
        val shown = rows(page, SearchType.LITERATURE)
        assertFalse(shown.toString(), shown.any { it.contains("二甲双胍治疗的胃肠道反应") || it.contains("社区获得性肺炎") })
    }

    @Test
    fun aJournalChosenInTheFilterPanelNarrowsTheLiteratureTab() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "随机对照", "type" to SearchType.LITERATURE.type, "source" to "channel_paper")
        val tab = page.supportFragmentManager.fragments.first { it.arguments?.getString("type") == SearchType.LITERATURE.type }
        // Waits until the first row names a journal, which shows the unfiltered first page has
        // loaded.
        waitFor(page) { rows(page, SearchType.LITERATURE).firstOrNull()?.contains("中华心血管病杂志") == true }
        // the sort tab opens its menu of orders; 筛选 closes it and opens the panel of the server's conditions
        var sort = find(tab.requireView(), " 相关度")!!
        while (!sort.hasOnClickListeners()) sort = sort.parent as View
        sort.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // latestPopupWindow is read from the shadow application, so the sort menu must be the most
        // recent popup.
        assertTrue(find(shadowOf(app).latestPopupWindow.contentView, "最新发布")!!.isShown)
        tab.requireView().findViewById<View>(R.id.tv_search_screen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The filter panel is a dialog, read as the latest one shown.
        val panel = ShadowDialog.getLatestDialog().window!!.decorView
        var journal = find(panel, "中华消化杂志")!!
        while (!journal.hasOnClickListeners()) journal = journal.parent as View
        journal.performClick()
        // The list is expected to change only after 确定 is tapped.
        find(panel, "确定")!!.performClick()
        // that journal's papers only, first the Helicobacter one
        waitFor(page) { rows(page, SearchType.LITERATURE).firstOrNull()?.contains("幽门螺杆菌根除治疗的四联方案疗效比较") == true }
        val shown = rows(page, SearchType.LITERATURE)
        // Every row, not just the first, must name the chosen journal.
        assertTrue(shown.toString(), shown.all { it.contains("中华消化杂志") })
    }

    @Test
    fun aJournalChosenAfterTheFilterPanelIsResetNarrowsTheLiteratureTab() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "随机对照", "type" to SearchType.LITERATURE.type, "source" to "channel_paper")
        val tab = page.supportFragmentManager.fragments.first { it.arguments?.getString("type") == SearchType.LITERATURE.type }
        waitFor(page) { rows(page, SearchType.LITERATURE).firstOrNull()?.contains("中华心血管病杂志") == true }
        tab.requireView().findViewById<View>(R.id.tv_search_screen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = ShadowDialog.getLatestDialog().window!!.decorView
        // Each tap climbs to a clickable parent and then idles, so the panel's state is updated
        // before the next tap.
        fun tap(text: String) {
            var v = find(panel, text)!!
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        tap("中华心血管病杂志")
        // Reset clears the first journal, so the list must show only the second journal's papers,
        // not both.
        tap("重置")
        tap("中华消化杂志")
        tap("确定")
        waitFor(page) { rows(page, SearchType.LITERATURE).firstOrNull()?.contains("幽门螺杆菌根除治疗的四联方案疗效比较") == true }
        val shown = rows(page, SearchType.LITERATURE)
        assertTrue(shown.toString(), shown.all { it.contains("中华消化杂志") })
    }

    @Test
    fun aPaperRowShowsItsPublicationDateAsYearMonthAndDay() {
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "随机对照", "type" to SearchType.LITERATURE.type, "source" to "channel_paper")
        waitFor(page) { rows(page, SearchType.LITERATURE).firstOrNull()?.contains("高血压患者家庭血压监测的依从性研究") == true }
        val shown = texts(rowViews(page, SearchType.LITERATURE).first())
        // The publication date must appear as one of the row's texts, in full year, month and day
        // form.
        assertTrue(shown.toString(), "2023年5月12日" in shown)
    }

    @Test
    fun anOrderChosenInTheSortTabsMenuClosesItNamesTheTabAndReloadsTheList() {
        SignIn.asTheDoctor() // four searches, past a visitor's rights; the server keeps a signed-in user's requests
        val page = open(SearchResultTypeActivity::class.java, "keyword" to "回顾性", "type" to SearchType.LITERATURE.type, "source" to "channel_paper")
        val menu = page.supportFragmentManager.fragments.first { it.arguments?.getString("type") == SearchType.LITERATURE.type }
            .requireView().findViewById<View>(R.id.ssm_search_screen)
        val sortTab = menu.findViewById<TextView>(R.id.tv_tab)
        // Fragments of paper titles in the server's relevance ranking. firstTwo maps each of the
        // top two rows to the fragment it contains, and throws if a row matches none.
        val papers = listOf("二甲双胍", "血清磷", "残余肾功能", "IgA", "癫痫", "类风湿") // as the server ranks them
        fun firstTwo() = rows(page, SearchType.LITERATURE).take(2).map { row -> papers.first { row.contains(it) } }
        // choose opens the menu from the tab's parent, the clickable area, and taps the order by
        // its text in the latest popup.
        fun choose(order: String) {
            (sortTab.parent as View).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            find(shadowOf(app).latestPopupWindow.contentView, order)!!.performClick()
        }
        waitFor(page) { firstTwo() == listOf("二甲双胍", "血清磷") }
        choose("最新发布") // 2024, then 2022-12
        waitFor(page) { firstTwo() == listOf("血清磷", "残余肾功能") }
        // The tab takes the chosen order's name, and the menu closes once an order is picked.
        assertEquals("最新发布", sortTab.text.toString())
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        choose("相关度")
        waitFor(page) { firstTwo() == listOf("二甲双胍", "血清磷") }
        // trim allows for spaces around the relevance label, as the leading space searched for in
        // the journal test shows.
        assertEquals("相关度", sortTab.text.trim())
        choose("影响因子") // the order the server gets, kept in the signed-in user's history
        val history = { JSONObject(AppServer.call("mtop.briretec.doctor.llm.search.history.list", "1.0", JSONObject().put("type", "SEARCH").toString())) }
        // The impact factor order is checked on the server side: the newest history entry's
        // searchMsg must carry the descending impact factor sort.
        waitFor(page) { history().getJSONObject("data").getJSONArray("resultList").getJSONObject(0).getString("searchMsg").contains("\"impactFactorSort\":\"desc\"") }
        assertEquals("影响因子", sortTab.text.toString())
        waitFor(page) { firstTwo() == listOf("IgA", "类风湿") } // impact factors 8.3, then 6.1
        choose("相关度")
        // Choosing relevance again must restore the first order.
        waitFor(page) { firstTwo() == listOf("二甲双胍", "血清磷") }
    }

    @Test
    fun diseaseCatalogueShowsDepartmentsAndTheFirstOnesDiseases() {
        // With index 1, the same route shows departments and diseases instead of drug classes.
        val page = openRoute("/search/drugs_diseases", SearchDrugsAndDiseasesActivity::class.java, hashMapOf("index" to "1"))
        waitFor(page) { texts(page.window.decorView).let { "心血管内科" in it && "原发性高血压" in it } }
        // The empty-data text must not be shown alongside them.
        assertFalse("暂无数据" in texts(page.window.decorView))
    }

    @Test
    fun aSignedInUsersSearchShowsInTheInputPagesHistoryUntilCleared() {
        SignIn.asTheDoctor()
        val results = open(SearchResultTypeActivity::class.java, "keyword" to "糖尿病", "type" to SearchType.GUIDELINE.type, "source" to "bar")
        // Waiting for the results ensures the server has recorded the search before the input page
        // asks for history.
        waitFor(results) { rows(results, SearchType.GUIDELINE).any { it.contains("2 型糖尿病基层诊疗指南") } }
        val input = open(SearchSuggestionActivity::class.java)
        val history = input.findViewById<View>(R.id.rv_search_history)
        waitFor(input) { "糖尿病" in texts(history) }
        input.findViewById<View>(R.id.iv_search_history_delete).performClick()
        // The steps are delete mode, then delete all, then confirm in the dialog; afterwards the
        // history list must hide and a success toast must show.
        input.findViewById<View>(R.id.tv_all_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        find(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        waitFor(input) { !history.isShown }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aKeywordSearchedAgainShowsOnceInTheHistoryAtItsNewestSearch() {
        SignIn.asTheDoctor()
        // Three searches with one keyword repeated, each on its own results page, which stays open
        // until it is torn down after the test.
        listOf("二甲双胍", "高血压", "二甲双胍").forEach { keyword ->
            val results = open(SearchResultTypeActivity::class.java, "keyword" to keyword, "type" to SearchType.LITERATURE.type, "source" to "bar")
            waitFor(results) { rows(results, SearchType.LITERATURE).isNotEmpty() }
            // the results page refreshes the input pages' history once its answer is in
            waitFor(results) { runBlocking { InputCaches.getSearchHistory() }?.resultList?.firstOrNull()?.searchMsg?.contains(keyword) == true }
        }
        val input = open(SearchSuggestionActivity::class.java)
        // The history lists the newest search first, and the repeated keyword appears once, at the
        // position of its later search.
        waitFor(input) { texts(input.findViewById(R.id.rv_search_history)) == listOf("二甲双胍", "高血压") }
    }

    @Test
    fun theSearchInputPageListsAnEarlierQuestionByItsText() {
        SignIn.asTheDoctor()
        val question = "高血压患者怎么做家庭血压监测"
        // Idles so the sign-in's posts are handled before the question is asked.
        shadowOf(Looper.getMainLooper()).idle()
        // asked before, as the chat page asks it
        AppServer.call("mtop.briretec.doctor.llm.multiple.qa", "1.0", JSONObject().put("keyword", question).put("model", "JK_LLM").put("scene", "QA").toString())
        val page = openRoute("/search/inputing", AIAnswerInputtingActivity::class.java)
        // the page opens on its literature filter; closing it shows the earlier questions
        var close = find(page.window.decorView, "关闭")!!
        while (!close.hasOnClickListeners()) close = close.parent as View
        close.performClick()
        // The earlier question's full text, not just a keyword, must show in the input page's
        // history list.
        waitFor(page) { question in texts(page.findViewById(R.id.ai_answer_input_history_list)) }
    }

    /** The legacy results screen (no route: opened with the extras the input page sends) opens on the asked tab. */
    @Test
    @Config(shadows = [MainActivityTest.ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"])
    fun theLegacyResultsScreenOpensOnTheAskedTabWithTheServersResults() {
        val page = open(SearchResultActivity::class.java, "keyword" to "高血压", "type" to SearchType.GUIDELINE.type, "source" to "bar")
        // Unlike texts, this matches by containment and stops at the first visible hit.
        fun shows(v: View, s: String): Boolean = v.isShown &&
            (v is TextView && v.text.contains(s) || v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), s) })
        waitFor(page) { shows(page.window.decorView, "中国高血压防治指南") }
        // A multi-search paper must not be shown on the guideline tab.
        assertFalse(shows(page.window.decorView, "高血压患者家庭血压监测"))
    }

    /** The legacy screen's AI summary card is cut at 280 dp under its "more" cover only when its paragraphs reach that. */
    @Test
    @Config(shadows = [MainActivityTest.ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"])
    fun theAiSummaryIsCutUnderItsMoreCoverOnlyWhenItIsLong() {
        val page = open(SearchResultActivity::class.java, "keyword" to "高血压", "type" to SearchType.GUIDELINE.type, "source" to "bar")
        val loading = MutableLiveData<Boolean>()
        val summary = MutableLiveData<SearchSummaryResult>()
        // The summary card is built and attached by hand, fed by live data the test controls
        // rather than by the page's own data.
        val card = IntelligentAnalysisView(page)
        page.findViewById<ViewGroup>(android.R.id.content).addView(card, ViewGroup.LayoutParams(-1, -2))
        // The callbacks do nothing and the last returns an empty list, so only the live data
        // passed in drive the card here.
        card.setup(null, loading, summary, page, {}, {}, {}, { _, _ -> }, {}) { emptyList() }
        shadowOf(Looper.getMainLooper()).idle()
        fun answer(paragraphs: Int): Int {
            // Loading goes true, then the summary is set, then loading goes false, so the card
            // sees a full load cycle before the cover's visibility is read.
            loading.value = true
            // Paragraphs are joined by blank lines; 2 paragraphs stay under the 280 dp cut, and 40
            // exceed it.
            summary.value = SearchSummaryResult(content = (1..paragraphs).joinToString("\n\n") { "第${it}段：高血压患者应定期监测血压。" })
            loading.value = false
            shadowOf(Looper.getMainLooper()).idle()
            return card.findViewById<View>(R.id.fl_more_cover).visibility
        }
        assertEquals(View.GONE, answer(2))
        assertEquals(View.VISIBLE, answer(40))
    }
}
