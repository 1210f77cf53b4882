/*
 * Opens AIAnswerActivity for one question of the multi-search answer type after signing in. It
 * follows the view model's summary state through Answering to Finished or Canceled while the
 * server streams the answer. Helpers read that state, lay the window out at 1080 by 1920 to
 * collect the texts it shows, and find the visible views of a type. One test uses up the monthly
 * free count, so restoreQuota puts the server-side used count back to zero after each test and
 * later tests are not cut off.
 */
package com.briretec.llm.assistant.main.qa

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerBarView
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.server.ServerData
import com.briretec.server.SmallApis
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import com.taobao.mobile.dipei.login.SignIn

/** The single-question answer page: a question asked streams its answer with references; stop, quota, likes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class AIAnswerActivityTest {

    /**
     * idleFor advances the main looper's clock 20 ms at a time and runs what falls due, so delayed
     * posts move forward between checks. The cap is twenty seconds of real time.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page opened with the extras it reads: the question and the answer type. */
    private fun open(keyword: String): AIAnswerActivity {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        SignIn.asTheDoctor()
        // the sign-in's broadcasts are handled before the page opens (a later one resumes the answer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val intent = Intent(RuntimeEnvironment.getApplication(), AIAnswerActivity::class.java)
            .putExtra(AIAnswerActivity.SEARCH_KEYWORD, keyword)
            .putExtra(AIAnswerActivity.ANSWER_TYPE, AIAnswerType.MULTI_SEARCH.type)
        // visible() attaches the window, so views report isShown, which find and shown rely on.
        return Robolectric.buildActivity(AIAnswerActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Reads the second element of the pair held by summaryLoading; it is null before any state was
     * posted.
     */
    private fun AIAnswerActivity.state(): AIAnswerState<SearchSummaryResult>? = viewModel.summaryLoading.value?.second

    private fun <T : View> find(root: View, type: Class<T>): List<T> {
        val out = mutableListOf<T>()
        // Children of a hidden group are still visited, but none of them pass isShown, so nothing
        // hidden is collected.
        if (type.isInstance(root) && root.isShown) out.add(type.cast(root)!!)
        if (root is ViewGroup) for (i in 0 until root.childCount) out += find(root.getChildAt(i), type)
        return out
    }

    /** The texts the page shows, after a layout pass. */
    private fun AIAnswerActivity.shown(): String {
        val root = window.decorView
        // Exact 1080 by 1920 specs give every view a size before texts are read, and the idle then
        // runs what the layout posted.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        return find(root, TextView::class.java).joinToString("\n") { it.text.toString() }
    }

    @After
    fun restoreQuota() {
        // Resets the server-held used count, which the quota test raises and each finished answer
        // increments.
        ServerData.user().put("qaUsedThisMonth", 0)
    }

    @Test
    fun aQuestionGetsTheStreamedAnswerWithItsReferences() {
        val activity = open("高血压患者怎么做家庭血压监测")
        var partial: String? = null
        // Keeps the first content seen while Answering; it must be shorter than the final answer,
        // which shows the text arrived in parts.
        waitFor {
            (activity.state() as? AIAnswerState.Answering)?.result?.content?.let { if (partial == null) partial = it }
            activity.state() is AIAnswerState.Finished
        }
        assertTrue(activity.state() is AIAnswerState.Finished)
        val answer = activity.viewModel.lastQaContent!!.content!!
        assertTrue(partial!!.length < answer.length)
        val text = activity.shown()
        assertTrue(text, text.contains("高血压患者家庭血压监测的依从性研究"))
        assertTrue(text, text.contains("以上内容仅供参考"))
        // the references the answer cites
        assertTrue(activity.viewModel.referenceList.value!!.any { it.titleZh == "高血压患者家庭血压监测的依从性研究" })
        // One answered question raises the used count from the zero that restoreQuota left.
        assertEquals(1, ServerData.user().optInt("qaUsedThisMonth"))
    }

    @Test
    fun stopEndsTheAnswerWhereItStandsAndItIsNotShared() {
        val activity = open("二甲双胍的胃肠道反应")
        waitFor { activity.state() is AIAnswerState.Answering }
        // Tapping stop while Answering must end in a manual Canceled state and bring the send
        // button back.
        activity.findViewById<View>(R.id.v_stop_answer_loading).performClick()
        waitFor { activity.state() is AIAnswerState.Canceled }
        val canceled = activity.state() as AIAnswerState.Canceled
        assertTrue(canceled.isManual)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_send).visibility)
        assertTrue(activity.shown().contains("已为您停止生成"))
        // a stopped answer is not shared
        activity.findViewById<View>(R.id.iv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已停止生成，暂不支持分享", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFinishedAnswerIsSharedByItsLink() {
        val activity = open("高血压患者怎么做家庭血压监测")
        waitFor { activity.state() is AIAnswerState.Finished }
        activity.findViewById<View>(R.id.iv_share).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 400)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == "复制链接" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied text is the question, a space, and then the share link.
        assertTrue(clip, clip.startsWith("高血压患者怎么做家庭血压监测 https://share.example/s/"))
    }

    @Test
    fun aFreeUserWithNoQuestionsLeftGetsTheMemberMaskAndNoShare() {
        // Sets the used count equal to the free allowance, so this question is past the quota. The
        // answer still finishes, but with a failed deduction code and the member mask.
        ServerData.user().put("qaUsedThisMonth", ServerData.user().optInt("qaFreePerMonth"))
        val activity = open("今天适合去哪里散步")
        waitFor { activity.state() is AIAnswerState.Finished }
        assertEquals("INSUFFICIENT_RIGHTS_COUNT", activity.viewModel.lastQaContent!!.deductionFailedCode)
        assertTrue(activity.analysisView.isShowMask)
        // nor is it shared
        activity.findViewById<View>(R.id.iv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("当前状态暂不支持分享", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLikeAndThenADislikeReachTheServer() {
        val activity = open("二甲双胍的胃肠道反应")
        waitFor { activity.state() is AIAnswerState.Finished }
        // Lays the window out so the answer bar and its icon texts are shown and can be found.
        activity.shown()
        val bar = find(activity.window.decorView, IntelligentAnswerBarView::class.java).single()
        val before = SmallApis.FEEDBACK.size
        // The like and dislike buttons are TextViews whose text is an icon-font string, so they
        // are found by matching those string resources.
        find(bar, TextView::class.java).first { it.text.toString() == activity.getString(R.string.ah_aic_iconfont_like) }.performClick()
        waitFor { SmallApis.FEEDBACK.size > before }
        find(bar, TextView::class.java).first { it.text.toString() == activity.getString(R.string.ah_aic_iconfont_dislike) }.performClick()
        waitFor { SmallApis.FEEDBACK.size > before + 1 }
        val sent = SmallApis.FEEDBACK.subList(before, SmallApis.FEEDBACK.size)
        // The first feedback sent must carry the page's trace id as its message id.
        assertEquals(activity.viewModel.qaTraceId.value, sent.first().optString("messageId"))
        assertTrue(sent.toString(), sent.any { it.toString().contains("DISLIKE") })
    }
}
