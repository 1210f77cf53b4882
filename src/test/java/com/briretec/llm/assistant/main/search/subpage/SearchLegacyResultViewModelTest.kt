/*
 * Drives the guideline, all-tab and literature result view models directly, with no activity, and
 * checks their LiveData after the server answers. Each test builds a fresh view model, sets
 * `model` to an empty string, starts a request and polls with `waitFor`, which advances the
 * Robolectric main looper so posted values arrive. A value is set back to null before a repeated
 * search, so the next poll waits for the new answer and does not match the old one.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Looper
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.taobao.mobile.dipei.login.LoginUtil
import com.taobao.mobile.dipei.login.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rules the legacy results screen (`SearchResultActivity`, not yet in the build: its AI card needs the Q&A
 * part's `AIAnswerActivity`) rests on, in its tabs' view models, answered by the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SearchLegacyResultViewModelTest {

    /**
     * Runs before every test, so each test starts with AppGlobals initialized, whatever order the
     * tests run in.
     */
    @Before
    fun boot() = AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)

    /**
     * Polls for up to 10 seconds of real time. Each pass moves the main looper 50 ms of simulated
     * time and sleeps 10 ms, so background replies can post back. It fails with the message if
     * `done` is still false at the deadline.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("no answer in time", done())
    }

    @Test
    fun aGuidelinePublisherChosenFromTheServersConditionsNarrowsTheResults() {
        val vm = GuidelineSearchResultViewModel().apply { model = "" }
        vm.requestCondition("mtop.briretec.doctor.llm.search.guideline.condition")
        waitFor { vm.searchScreenCondition.value != null }
        // `first` throws if no group has this titleValue, and `dataList.first()` throws if the
        // group is empty, so a missing publisher list fails here.
        val publishers = vm.searchScreenCondition.value!!.first { it.titleValue == "publisherConditions" }
        val chosen = publishers.dataList.first()
        val condition = GuidelineSearchInData(keyword = "高血压")
        vm.search(condition)
        waitFor { vm.summarySourceList.value != null }
        val all = vm.summarySourceList.value!!
        // Clearing the value makes the next `waitFor` wait for the narrowed answer instead of
        // matching the unfiltered list still held.
        vm.summarySourceList.value = null
        // `combinationCondition` writes the chosen value into `condition`, which the check on
        // `publisherNameList` below confirms.
        vm.combinationCondition(condition, listOf(KeyValueIntegrateOutData(publishers.titleName, publishers.titleValue, arrayListOf(chosen))))
        vm.search(condition)
        waitFor { vm.summarySourceList.value != null }
        val narrowed = vm.summarySourceList.value!!
        assertEquals(listOf(chosen.value), condition.publisherNameList)
        assertTrue(narrowed.isNotEmpty() && narrowed.all { it.publisherName == chosen.value })
        // Passes if the list shrank (say 10 results down to 3) or if every unfiltered result
        // already had the chosen publisher, so an equal size is allowed.
        assertTrue(narrowed.size < all.size || all.all { it.publisherName == chosen.value })
    }

    @Test
    fun anAllTabSearchWithoutHitsShowsTheEmptyTipAndNoSummary() {
        val vm = MultiSearchResultViewModel().apply { model = "" }
        vm.search("无此词语qzx")
        waitFor { vm.listData.value != null }
        assertTrue(vm.listData.value!!.isEmpty())
        assertEquals("暂无相关内容，请换一个搜索词查询！", vm.emptyLayTip)
        // `assertEquals(false, …)` also fails on a null value, which `assertFalse` on a nullable
        // would not accept.
        assertEquals(false, vm.summaryIsShow.value)
    }

    @Test
    fun aSearchPastTheUsersRightsEndsTheSummaryLoading() {
        SignIn.asTheDoctor() // signed in, unpaid: the AI card shows, and twenty search rights
        try {
            val literature = LiteratureSearchResultViewModel().apply { model = "" }
            // Each keyword gets its own index suffix, so all twenty searches are different
            // requests.
            repeat(20) { // the rights, used on keywords without hits
                literature.summarySourceList.value = null
                literature.search(LiteratureSearchInData(keyword = "无此词语qzx$it"))
                waitFor { literature.summarySourceList.value != null }
            }
            literature.summarySourceList.value = null
            // The twenty-first search, after the rights are used up, and this keyword has hits.
            literature.search(LiteratureSearchInData(keyword = "高血压"))
            waitFor { !literature.summarySourceList.value.isNullOrEmpty() }
            val all = MultiSearchResultViewModel().apply { model = "" }
            all.search("高血压")
            waitFor { !all.listData.value.isNullOrEmpty() }
            // A final idle lets any pending `summaryLoading` updates land before the asserts.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(false, literature.summaryLoading.value)
            assertEquals(false, all.summaryLoading.value)
        } finally {
            // Runs whether or not the asserts pass, calling `setWeedOut(null)` before the next
            // test.
            LoginUtil().setWeedOut(null)
        }
    }
}
