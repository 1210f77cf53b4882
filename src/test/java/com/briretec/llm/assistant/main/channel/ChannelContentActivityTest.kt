/*
 * Opens ChannelContentActivity through AHRouter on /search/channel with a channel id, after
 * signing in or out, and keeps each controller so close can destroy the pages afterwards. Screens
 * are read through texts, which lays out nested lists itself, and through rows, which lays a list
 * out at phone size and can scroll it to the end so it loads more. The tests cover a signed-in
 * user's department tab, a department added in ChannelNavigationActivity, paging of the literature
 * list, the year and journal filters, and the redirect to MemberCenterActivity once the day's
 * searches are used up.
 */
package com.briretec.llm.assistant.main.channel

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.LiteratureActivity
import com.briretec.llm.assistant.main.channel.subpage.ChannelContentTypeItemFragment
import com.briretec.llm.assistant.main.home.MemberCenterActivity
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.router.core.AHRouter
import com.briretec.server.AppServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.taobao.login4android.Login
import com.taobao.mobile.dipei.login.SignIn

/** The specialty channel page (`/search/channel`) as the home page's entries open it, answered by the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelContentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Collects the trimmed text of shown TextViews; isShown also requires every ancestor to be
     * visible, so a hidden page yields nothing.
     */
    private fun texts(v: View): List<String> {
        if (!v.isShown) return emptyList()
        // A RecyclerView is measured unspecified and laid out at 1080 by 1920 first so its rows
        // exist; ViewPager2's own inner list is skipped and keeps the pager's layout.
        if (v is RecyclerView && v.parent !is ViewPager2) {
            v.measure(0, 0)
            v.layout(0, 0, 1080, 1920)
        }
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.trim())
    }

    /**
     * Each round moves the looper's clock on 100 ms, so delayed posts also run, then sleeps 20 ms
     * of real time; it gives up after 20 seconds.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The controller of every page the test opened, kept so close can tear each one down.
     */
    private val opened = mutableListOf<ActivityController<ChannelContentActivity>>()

    /** Closes the pages a test opened, so they no longer reload on a later test's sign-in. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /** Signs the local user in (unless [signedIn] is false), then opens the channel page on [channelId]'s tab as the home page does. */
    private fun open(channelId: String, signedIn: Boolean = true): ChannelContentActivity {
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        // A visitor is made by logging out, since sign-in state can remain from an earlier test in
        // the same process.
        if (signedIn) SignIn.asTheDoctor() else Login.logout(app)
        shadowOf(Looper.getMainLooper()).idle()
        // The page is opened from the application context, so its intent is read from the
        // application's shadow.
        AHRouter.open(app, "/search/channel", hashMapOf("source" to "main", "channelId" to channelId))
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(ChannelContentActivity::class.java.name, intent.component!!.className)
        // visible() attaches the window so isShown can be true for the page's views, which texts
        // depends on.
        return Robolectric.buildActivity(ChannelContentActivity::class.java, intent).also { opened += it }.setup().visible().get()
    }

    /** The literature tab's list page ("最新精选") once its first page of 20 papers is in. */
    private fun literaturePage(activity: ChannelContentActivity): ChannelContentTypeItemFragment {
        // Searches the child fragments of each of the activity's fragments for the list page whose
        // type argument is the literature tab's.
        fun page() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<ChannelContentTypeItemFragment>().firstOrNull { it.arguments?.getString("type") == ChannelTabType.LITERATURE.type }
        // More than 20 items means all 20 papers of the first page plus at least one further item,
        // such as the list's footer.
        waitFor { (page()?.rvSearchResult?.adapter?.itemCount ?: 0) > 20 }
        return page()!!
    }

    /** The texts of the rows the list shows on a phone-sized screen, scrolled to its last row when [toEnd]. */
    private fun rows(list: RecyclerView, toEnd: Boolean = false): List<String> {
        // Exact 1080 by 1920 specs give the list a fixed phone-sized viewport, so only the rows
        // that fit are created.
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        list.measure(exactly(1080), exactly(1920))
        list.layout(0, 0, 1080, 1920)
        if (toEnd) {
            // A scroll to a position takes effect on the next layout, hence the second measure and
            // layout; bringing the end of the list into view is what makes it ask for the next
            // page.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            list.measure(exactly(1080), exactly(1920))
            list.layout(0, 0, 1080, 1920)
        }
        // Only laid-out children are read, so rows scrolled out of the viewport are missing from
        // the result.
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /**
     * Depth-first search for a TextView with exactly [text], without any visibility check.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aSignedInUserSeesTheGuidelinesOfTheirDepartment() {
        val activity = open(SearchType.GUIDELINE.type)

        val shown = "中国高血压防治指南（示例版）"
        // The guideline list arrives asynchronously, so the test waits for its sample title rather
        // than for a fixed time.
        waitFor { shown in texts(activity.window.decorView) }
        val texts = texts(activity.window.decorView)
        // The user's department (心血管内科) is the channel's tab; its list holds only that department's guideline.
        assertTrue(texts.toString(), shown in texts && "心血管内科" in texts)
        // Also rules out the other department's guideline and the empty-list placeholder.
        assertFalse(texts.toString(), "2 型糖尿病基层诊疗指南（示例版）" in texts || "暂无数据" in texts)
    }

    @Test
    fun aDepartmentAddedAfterSigningInOnThePageListsItsGuidelinesOnItsTab() {
        val activity = open(SearchType.GUIDELINE.type, signedIn = false)
        // A visitor sees the channel's guidelines too.
        waitFor { "中国高血压防治指南（示例版）" in texts(activity.window.decorView) }
        // ☰ asks for a sign-in, then opens the channel settings, where a tap on 内分泌科 adds it.
        activity.findViewById<View>(R.id.iv_channel).performClick()
        // The settings page is expected to start only after SignIn.onTheScreenShown; its intent is
        // then awaited from the application's shadow.
        SignIn.onTheScreenShown()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ChannelNavigationActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(ChannelNavigationActivity::class.java, intent).setup().get()
        waitFor { find(settings.window.decorView, "内分泌科") != null }
        (find(settings.window.decorView, "内分泌科")!!.parent as View).performClick()
        // The "保存成功" toast marks the department as saved before the test goes back.
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        settings.findViewById<View>(R.id.back_button).performClick()

        val guideline = "2 型糖尿病基层诊疗指南（示例版）"
        // Back on the channel page, the new department's tab must appear, and tapping it must list
        // its guideline without the first department's.
        waitFor { find(activity.window.decorView, "内分泌科") != null }
        (find(activity.window.decorView, "内分泌科")!!.parent as View).performClick()
        waitFor { guideline in texts(activity.window.decorView) }
        val texts = texts(activity.window.decorView)
        assertTrue(texts.toString(), guideline in texts && "中国高血压防治指南（示例版）" !in texts)
    }

    @Test
    fun theEndOfTheListLoadsTheNextPageThenShowsThatNoMoreFollowAndARowOpensItsPaper() {
        val activity = open(SearchType.LITERATURE.type)
        val page = literaturePage(activity)
        val list = page.rvSearchResult
        // The first page was requested as pageNo 1.
        assertEquals(1, page.viewModel.literatureSearchInData.pageNo)

        // The channel has 21 papers: scrolled to the end, the list asks for page 2, which holds the last one.
        val last = "阿尔茨海默病患者认知训练的效果"
        val noMore = app.getString(com.chad.library.adapter4.R.string.brvah_load_end)
        // rows scrolls to the end on every poll, so each poll can trigger the load; the test waits
        // for both the last paper and the adapter library's load-end text.
        waitFor { rows(list, toEnd = true).let { last in it && noMore in it } }
        val shown = rows(list, toEnd = true)
        assertTrue(shown.toString(), last in shown && noMore in shown)
        assertEquals(2, page.viewModel.literatureSearchInData.pageNo)
        // 21 papers, 20 from page 1 and 1 from page 2, plus the single footer item.
        assertEquals(21 + 1, list.adapter!!.itemCount)
        // A short page ends the list: the end, reached again, asks for no page 3.
        rows(list, toEnd = true)
        // After another idle at the end, pageNo must still be 2.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, page.viewModel.literatureSearchInData.pageNo)

        // Clears the started intents so the next one read is the intent the row's click starts.
        shadowOf(app).clearNextStartedActivities()
        rows(list, toEnd = true)
        (0 until list.childCount).map { list.getChildAt(it) }.first { last in texts(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val paper = shadowOf(app).nextStartedActivity
        assertEquals(LiteratureActivity::class.java.name, paper.component!!.className)
        assertEquals("doc-21", paper.getStringExtra("docId"))
    }

    @Test
    fun aQuickYearFilterAsksForThatYearAndListsOnlyItsPapers() {
        val page = literaturePage(open(SearchType.LITERATURE.type))
        (find(page.requireView().findViewById(R.id.fast_screen), "2019")!!.parent as View).performClick()

        // Three papers plus the footer; the request's conditionListVals must carry a
        // publicationList condition.
        waitFor { page.rvSearchResult.adapter!!.itemCount == 3 + 1 }
        assertTrue(page.viewModel.literatureSearchInData.conditionListVals!!.contains("\"publicationList\""))
        val shown = rows(page.rvSearchResult)
        for (title in listOf("类风湿关节炎甲氨蝶呤治疗的肝功能监测", "急性肾损伤的早期生物标志物研究", "阿尔茨海默病患者认知训练的效果")) {
            assertTrue(shown.toString(), title in shown)
        }
        assertFalse(shown.toString(), "高血压患者家庭血压监测的依从性研究" in shown)
    }

    @Test
    fun aJournalChosenInTheFilterPanelListsOnlyItsPapersAndMarksTheFilterButton() {
        val page = literaturePage(open(SearchType.LITERATURE.type))
        page.tvSearchScreen.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = ShadowDialog.getLatestDialog().window!!.decorView
        // texts is called only for its side effect of laying out the panel's lists, so the
        // journal's label exists for find.
        texts(panel)
        // Here the journal label itself takes the click, and tv_sure then applies the filter.
        find(panel, "中华肾脏病杂志")!!.performClick()
        panel.findViewById<View>(R.id.tv_sure).performClick()

        waitFor { page.rvSearchResult.adapter!!.itemCount == 4 + 1 }
        assertTrue(page.viewModel.literatureSearchInData.conditionListVals!!.contains("中华肾脏病杂志"))
        val shown = rows(page.rvSearchResult)
        for (title in listOf("慢性肾脏病患者血清磷控制与预后", "腹膜透析患者残余肾功能的保护", "IgA 肾病患者蛋白尿的长期随访", "急性肾损伤的早期生物标志物研究")) {
            assertTrue(shown.toString(), title in shown)
        }
        assertFalse(shown.toString(), "幽门螺杆菌根除治疗的四联方案疗效比较" in shown)
        // An active filter shows in tvSearchScreen's text colour turning colorPrimary.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), page.tvSearchScreen.currentTextColor)
    }

    @Test
    fun aFreeUserWhoseSearchesOfTheDayAreUsedUpIsSentToTheMemberCentre() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        // The user's searches of the day, until the server has none left for them.
        val search = JSONObject().put("keyword", "肾").put("pageNo", 1).toString()
        var tries = 0
        while (tries++ < 100 && JSONObject(AppServer.call("mtop.briretec.doctor.llm.search.literature", "1.0", search))
                .getJSONObject("data").getInt("availableNum") > 0) Unit

        // The page's own literature search is then made with no searches left for the day.
        open(SearchType.LITERATURE.type)
        val started = mutableListOf<String>()
        waitFor {
            // Each poll drains every started intent until nextStartedActivity returns null and
            // keeps the class names, since other activities may start before MemberCenterActivity.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started += it.component!!.className }
            MemberCenterActivity::class.java.name in started
        }
        assertTrue(started.toString(), MemberCenterActivity::class.java.name in started)
    }
}
