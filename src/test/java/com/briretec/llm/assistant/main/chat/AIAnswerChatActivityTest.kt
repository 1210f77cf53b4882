/*
 * Drives the chat activity end to end under Robolectric, with the server classes the test reaches
 * directly (AppServer, ServerData, SmallApis). It covers a streamed answer, follow-ups in one
 * session, picture upload, stopping, citations, the quote list, failures, paged history, like and
 * dislike feedback, link sharing, full-screen tables and the monthly free-question limit. Each
 * test signs in or out, opens the activity with a keyword or with a session, share id or other
 * extras, and waits on the adapter's AI messages until the last one reaches an end state. Views
 * are found by walking the window's tree, and recycler lists are measured and laid out by hand so
 * their rows exist before they are read or clicked.
 */
package com.briretec.llm.assistant.main.chat

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieTask
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.chat.utils.MarkwonOperationHelper
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.server.AppServer
import com.briretec.server.ServerData
import com.briretec.server.SmallApis
import de.greenrobot.event.EventBus
import org.json.JSONArray
import org.json.JSONObject
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.llm.assistant.component.SessionInputView
import com.briretec.llm.assistant.component.ChatImageListView
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.component.ImageBrowserActivity
import android.widget.ImageView
import java.io.File
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPageState
import com.briretec.llm.assistant.main.qa.plugin.QuoteTagSpan
import com.briretec.llm.assistant.main.R
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.chat.view.ChatQuoteListView
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.taobao.login4android.Login
import com.taobao.orange.OrangeConfig
import java.time.Duration
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** The chat screen (/main/qa) against the server stand-in: ask, stream, follow up, stop, references, errors. */
@RunWith(RobolectricTestRunner::class)
class AIAnswerChatActivityTest {

    /**
     * Polls condition for up to 20 seconds. Each round advances the main looper's clock by 20 ms
     * so delayed posts such as animations fire, then sleeps 5 ms so worker threads can deliver
     * results. A timeout does not fail here, so the caller's next assertion reports it. The final
     * idle drains whatever the last check's work posted.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Builds the activity from an explicit intent, so no router is involved. keyword may be null
     * for pages opened by session or share id, and each extra is put as a String, null values
     * included.
     */
    private fun open(keyword: String?, vararg extras: Pair<String, String?>): AIAnswerChatActivity {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        val intent = Intent(RuntimeEnvironment.getApplication(), AIAnswerChatActivity::class.java)
            .putExtra("keyword", keyword)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(AIAnswerChatActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Returns the answers in adapter order and drops every other message kind.
     */
    private fun AIAnswerChatActivity.answers() = adapter.getMessages().filterIsInstance<ChatMessage.AIMessage>()

    /**
     * Waits until exactly count answers exist and the last one is Finished, Failed or Canceled. An
     * earlier answer is not checked, and a different count keeps the wait going until the timeout.
     */
    private fun AIAnswerChatActivity.waitDone(count: Int) = waitFor {
        answers().size == count && answers().last().state.let {
            it is AIMessageState.Finished || it is AIMessageState.Failed || it is AIMessageState.Canceled
        }
    }

    /**
     * Searches root and all its descendants depth first, root before children, and collects each
     * view of type that passes test. The default test accepts every view. Hidden views are
     * included unless test checks isShown.
     */
    private fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): List<T> {
        val out = mutableListOf<T>()
        if (type.isInstance(root) && test(type.cast(root)!!)) out.add(type.cast(root)!!)
        if (root is ViewGroup) for (i in 0 until root.childCount) out += find(root.getChildAt(i), type, test)
        return out
    }

    /** The list row that shows [message], after a layout pass. */
    private fun AIAnswerChatActivity.answerView(message: ChatMessage.AIMessage): ChatAnswerView {
        // Measures the list at an exact 1080 px width and at most 20000 px height so it lays out
        // enough rows to include the target. It then matches rows by server message id, and first
        // throws if that row is not among the laid-out children.
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST)
        )
        recyclerView.layout(0, 0, 1080, recyclerView.measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()
        return find(recyclerView, ChatAnswerView::class.java).first { it.messageId == message.serverMessageId }
    }

    /** The texts the answer row for [message] shows. */
    private fun AIAnswerChatActivity.shown(message: ChatMessage.AIMessage) =
        find(answerView(message), TextView::class.java) { it.isShown }.joinToString("\n") { it.text.toString() }

    /**
     * Types into the window's first SessionInputView and clicks the TextView labelled 发送 inside
     * it. first throws if no view has that label.
     */
    private fun AIAnswerChatActivity.ask(text: String) {
        val input = find(window.decorView, SessionInputView::class.java).first()
        input.setInputText(text)
        find(input, TextView::class.java) { it.text.toString() == "发送" }.first().performClick()
    }

    @Test
    fun aQuestionStreamsInAndTheAnswerIsRendered() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle() // the sign-in reaches the app before the page opens
        val activity = open("高血压患者怎么做家庭血压监测")
        // Keeps the first partial content seen while Answering. The later length check needs it to
        // be shorter than the final content, which shows that the answer arrived in more than one
        // piece.
        var partial: String? = null
        waitFor {
            (activity.answers().firstOrNull()?.state as? AIMessageState.Answering)?.content?.let { if (partial == null) partial = it }
            activity.answers().firstOrNull()?.state is AIMessageState.Finished
        }
        val finished = activity.answers().single().state as AIMessageState.Finished
        assertTrue(partial!!.length < finished.content.length)
        val text = activity.shown(activity.answers().single())
        assertTrue(text, text.contains("高血压患者怎么做家庭血压监测"))
        assertTrue(text, text.contains("高血压患者家庭血压监测的依从性研究"))
        assertTrue(text, text.contains("以上内容仅供参考"))
        // the ended answer's steps fold under their title, with no single-step line left ("正在检索 …"); the title
        // opens them, where the retrieval step counts the documents the server found, and folds them again
        val steps = activity.answerView(activity.answers().single()).findViewById<View>(R.id.view_loading_step_loading)
        val shownSteps = { find(steps, TextView::class.java) { it.isShown }.map { it.text.toString() } }
        assertEquals(listOf("完成思考"), shownSteps())
        val title = steps.findViewById<View>(R.id.ll_title)
        title.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the 300 ms fold animation
        val opened = shownSteps()
        assertTrue(opened.toString(), opened.containsAll(listOf("已完成检索", "权威医学数据库3篇")) && opened.none { it.startsWith("正在") })
        Thread.sleep(500) // the title takes one tap per 500 ms
        title.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("完成思考"), shownSteps())
    }

    @Test
    fun aFollowUpQuestionStaysInTheSameSession() {
        SignIn.asTheDoctor()
        val activity = open("二甲双胍的胃肠道反应")
        activity.waitDone(1)
        activity.ask("需要停药吗")
        activity.waitDone(2)
        val (first, second) = activity.answers()
        assertTrue(second.state is AIMessageState.Finished)
        // A blank id would let the equality below pass trivially, so the id is checked first.
        assertTrue(first.sessionId.isNotBlank())
        assertEquals(first.sessionId, second.sessionId)
        // the server answered the follow-up from the session's earlier question
        val text = activity.shown(second)
        assertTrue(text, text.contains("结合前面关于「二甲双胍的胃肠道反应」的讨论"))
    }

    @Test
    fun aPictureAttachedInThePagesInputIsUploadedAndSentAndItsRoundOpensTheImageBrowser() {
        SignIn.asTheDoctor()
        val activity = open("二甲双胍的胃肠道反应")
        activity.waitDone(1)
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "report.png")
        File("src/main/res/drawable/ah_aic_icon_zhy.png").copyTo(picture, overwrite = true) // a 24 x 24 PNG
        activity.inputView.syncFiles(listOf(picture.path to null)) // the album panel's confirm
        val pictures = find(activity.inputView, ChatImageListView::class.java).single()
        waitFor { pictures.isShown && ChatInfoCache.getSuccessAll().isNotEmpty() } // shown and uploaded
        activity.ask("这张化验单需要停药吗")
        activity.waitDone(2)
        val round = activity.answerView(activity.answers().last())
        // The round's image grid must hold exactly one ImageView. Clicking it must start the image
        // browser, which is read from the activity's shadow.
        find(round.findViewById(R.id.chat_image_grid), ImageView::class.java).single().performClick()
        assertEquals(ImageBrowserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun stopEndsTheAnswerWhereItStands() {
        SignIn.asTheDoctor()
        val activity = open("社区获得性肺炎用阿莫西林")
        // Stop is pressed only once the answer is streaming, so it lands mid-answer. The answer
        // must then end Canceled without the 以上内容仅供参考 text that the first test's finished answer
        // contains, and the page must return to Idle.
        waitFor { activity.answers().firstOrNull()?.state is AIMessageState.Answering }
        val input = find(activity.window.decorView, SessionInputView::class.java).first()
        find(input, TextView::class.java) { it.text.toString() == "停止" }.first().performClick()
        activity.waitDone(1)
        val message = activity.answers().single()
        assertTrue(message.state.toString(), message.state is AIMessageState.Canceled)
        assertFalse(activity.shown(message).contains("以上内容仅供参考"))
        assertEquals(ChatPageState.Idle, activity.viewModel.pageState.value)
    }

    @Test
    fun aCitationInTheAnswerOpensTheQuoteList() {
        SignIn.asTheDoctor()
        val activity = open("高血压的家庭血压监测")
        activity.waitDone(1)
        val message = activity.answers().single()
        // From each styled TextView in the row, takes the QuoteTagSpan that starts earliest, then
        // keeps the first such TextView in tree order. handleClick is called directly instead of
        // touching the span.
        val tag = find(activity.answerView(message), TextView::class.java).mapNotNull { tv ->
            (tv.text as? Spanned)?.let { sp -> sp.getSpans(0, sp.length, QuoteTagSpan::class.java).minByOrNull { sp.getSpanStart(it) } }
        }.first()
        tag.handleClick()
        // The dialog is found by its fragment tag, and its pager must hold one page whose text
        // carries the cited title.
        waitFor { activity.supportFragmentManager.findFragmentByTag("AiAnswerQuoteListBottomDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("AiAnswerQuoteListBottomDialog") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        val pager = dialog.requireView().findViewById<ViewPager2>(R.id.vp_list)
        assertEquals(1, pager.adapter!!.itemCount)
        val title = find(pager, TextView::class.java).joinToString("\n") { it.text.toString() }
        assertTrue(title, title.contains("高血压患者家庭血压监测的依从性研究"))
    }

    @Test
    fun aQuoteListCollapsedByTheUserShowsAgainOpenWhenItsRowIsBoundAgain() {
        SignIn.asTheDoctor()
        val activity = open("高血压的家庭血压监测")
        activity.waitDone(1)
        val message = activity.answers().single()
        val row = activity.answerView(message)
        val quotes = find(row, ChatQuoteListView::class.java).single()
        // Treats the quote list's first child as its header and the second as its body. Clicking
        // the header collapses the body, and one second of looper time lets the collapse finish.
        val head = quotes.getChildAt(0) as ViewGroup
        val list = quotes.getChildAt(1)
        head.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, list.visibility)

        // the row is bound again (as the list does when it rebinds the answer): the quote list opens with its arrow
        row.bindMessage(message)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, list.visibility)
        // After rebinding, both the body's visibility and the header arrow's rotation must show
        // the open state, so a rebind that resets only one of them fails here.
        assertEquals(-180f, find(head, ImageView::class.java).single().rotation)
    }

    @Test
    fun aFailedRequestShowsTheErrorAndFreesTheInput() {
        // signed out: the server refuses the question
        Login.logout(RuntimeEnvironment.getApplication())
        val activity = open("高血压")
        activity.waitDone(1)
        val state = activity.answers().single().state
        assertTrue(state.toString(), state is AIMessageState.Failed)
        assertTrue(activity.viewModel.pageState.value is ChatPageState.Idle)
        val input = find(activity.window.decorView, SessionInputView::class.java).first()
        // single() also requires exactly one TextView labelled 发送 in the input, and that view must
        // be shown again.
        assertTrue(find(input, TextView::class.java) { it.text.toString() == "发送" }.single().isShown)
    }

    /** Long-presses the answer, taps [item] in its menu, then picks the second reason in the sheet the server opens. */
    private fun AIAnswerChatActivity.pickSecondReason(message: ChatMessage.AIMessage, item: String) {
        val markdown = answerView(message).findViewById<RecyclerView>(R.id.rv_markdown)
        val t = SystemClock.uptimeMillis()
        // Only an ACTION_DOWN is sent, and the looper is advanced past the system long-press
        // timeout plus 100 ms, so the long-press callback fires with no UP event.
        markdown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // Reads the menu from the latest popup window recorded for the application, then clicks
        // the row that contains a TextView whose text equals item.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.ll_list)
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { row -> find(row, TextView::class.java) { it.text.toString() == item }.isNotEmpty() }.performClick()
        // The reasons sheet comes after the server's reply, so the code waits for its fragment by
        // tag.
        waitFor { supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) != null }
        val sheet = supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
        val reasons = sheet.requireView().findViewById<RecyclerView>(R.id.rv_likes_option)
        // Lays out the reasons list by hand at 1080 by 1200 so its rows exist. Index 1 is the
        // second row, whose checkbox is ticked before submit is clicked.
        reasons.measure(0, 0)
        reasons.layout(0, 0, 1080, 1200)
        reasons.getChildAt(1).findViewById<CheckBox>(R.id.item_likes_option).performClick()
        sheet.requireView().findViewById<View>(R.id.tv_likes_option_submit).performClick()
    }

    /**
     * Returns the text of the primary clip's first item, or an empty string when there is no clip
     * or the item has no text.
     */
    private fun clipText() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString().orEmpty()

    @Test
    fun aLongHistoryOpensAtItsFirstRoundsAndPullingUpAtTheEndLoadsTheNextPage() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        // an earlier session of five rounds on the server
        val questions = listOf("高血压", "糖尿病", "肺炎", "二甲双胍", "阿莫西林")
        // Builds a five-round session by calling the QA API directly. Each call passes back the
        // session and message ids from the previous reply and repeats until the reply says
        // finished. The session id then carries into the next question, so all five rounds share
        // one session.
        var session = ""
        for (q in questions) {
            var id = ""
            do {
                val data = JSONObject(AppServer.call("mtop.briretec.doctor.llm.multiple.qa", "1.0",
                    JSONObject().put("keyword", q).put("sessionId", session).put("messageId", id).toString())).getJSONObject("data")
                session = data.getString("sessionId")
                id = data.getString("messageId")
            } while (!data.getBoolean("finished"))
        }
        // a row's Lottie loader gets its size when Lottie's worker has read the animation: read it in place, so the
        // rows have their full height at their first layout and "scrolled to the end" is the end
        val lottieExecutor = LottieTask.EXECUTOR
        // The executor stays swapped for the activity's whole life and is restored in finally, so
        // later tests get Lottie's own executor back.
        LottieTask.EXECUTOR = Executor { it.run() }
        try {
            val activity = open(null, "sessionId" to session)
            // The page first holds only the first two rounds, in the order they were asked.
            waitFor { activity.answers().size == 2 }
            assertEquals(questions.take(2), activity.answers().map { it.userChat })

            // Scrolls to the last row and requires that the list cannot scroll further down. The
            // gesture that follows is then a pull past the end rather than an ordinary scroll.
            activity.recyclerView.scrollToPosition(activity.adapter.itemCount - 1)
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(activity.recyclerView.canScrollVertically(1))
            val t = SystemClock.uptimeMillis()
            // A DOWN at y 900 and a MOVE to y 500 50 ms later make a 400 px upward drag sent to
            // the activity, with no UP. It must load the next page, giving four answers for the
            // first four questions in order.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500f, 500f, 0))
            waitFor { activity.answers().size == 4 }
            assertEquals(questions.take(4), activity.answers().map { it.userChat })
        } finally {
            LottieTask.EXECUTOR = lottieExecutor
        }
    }

    @Test
    fun aDislikeFromTheLongPressMenuSendsTheReasonPicked() {
        SignIn.asTheDoctor()
        val activity = open("二甲双胍的胃肠道反应")
        activity.waitDone(1)
        val message = activity.answers().single()
        // the server answers the dislike with reasons to pick; the second one is sent by its place
        activity.pickSecondReason(message, "点踩")
        // SmallApis.FEEDBACK is read as a list of request bodies. Two are expected: the dislike
        // first, then the one carrying the reason.
        waitFor { SmallApis.FEEDBACK.size == 2 }

        val (dislike, reason) = SmallApis.FEEDBACK
        assertEquals(listOf("DISLIKE", "DISLIKE"), listOf(dislike.getString("feedbackType"), reason.getString("feedbackType")))
        assertEquals(message.serverMessageId, reason.getString("traceId"))
        // Here feedbackContent is expected as "2" for the second row, a 1-based position. The like
        // view test instead expects the reason's own text.
        assertEquals("2", reason.getString("feedbackContent"))
        assertEquals(MarkwonOperationHelper.LikeState.DOWN, MarkwonOperationHelper.getLikeState(message.serverMessageId!!))
    }

    @Test
    fun aReasonPickedAfterALikeFromTheLongPressMenuIsSentAsALike() {
        SignIn.asTheDoctor()
        val api = "mtop.briretec.doctor.llm.user.feedback"
        // Reads the private HANDLERS map by reflection to keep the registered feedback handler. It
        // then registers a wrapper that delegates to that handler and adds two reasons to the
        // reply only for a LIKE with empty content. The finally block registers the kept handler
        // again and clears FEEDBACK.
        val handlers = AppServer::class.java.getDeclaredField("HANDLERS").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val kept = (handlers.get(null) as Map<String, AppServer.Handler>)[api]!!
        // the server answers a like without a reason with reasons to pick
        AppServer.register(api) { r ->
            kept.handle(r).apply {
                if (r.optString("feedbackType") == "LIKE" && r.optString("feedbackContent").isEmpty()) put("showOptions", JSONArray().put("内容准确").put("回答全面"))
            }
        }
        // FEEDBACK is cleared first so the two entries counted below come from this test alone.
        SmallApis.FEEDBACK.clear()
        try {
            val activity = open("二甲双胍的胃肠道反应")
            activity.waitDone(1)
            val message = activity.answers().single()
            activity.pickSecondReason(message, "点赞")
            waitFor { SmallApis.FEEDBACK.size == 2 }

            val (like, reason) = SmallApis.FEEDBACK
            assertEquals(listOf("LIKE", "LIKE"), listOf(like.getString("feedbackType"), reason.getString("feedbackType")))
            assertEquals("2", reason.getString("feedbackContent"))
            assertEquals(MarkwonOperationHelper.LikeState.UP, MarkwonOperationHelper.getLikeState(message.serverMessageId!!))
        } finally {
            AppServer.register(api, kept)
            SmallApis.FEEDBACK.clear()
        }
    }

    @Test
    fun aCopiedShareLinkOpensTheSharedRoundInANewSession() {
        SignIn.asTheDoctor()
        val activity = open("社区获得性肺炎的经验性治疗")
        activity.waitDone(1)
        // the config centre switches the long-image share off: the bar's items share the link itself
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main", mapOf("enable_show_share" to "false"))
        val message = activity.answers().single()
        find(activity.answerView(message), TextView::class.java) { it.text.toString() == "分享" && it.isShown }.single().performClick()
        waitFor { activity.vChatShare.isShown }
        // Lays out the share items list by hand so its rows exist, then clicks the row whose title
        // is 复制链接.
        val items = activity.vChatShare.findViewById<RecyclerView>(R.id.rv_share)
        items.measure(0, 0)
        items.layout(0, 0, 1080, 300)
        (0 until items.childCount).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == "复制链接" }.performClick()
        waitFor { clipText().contains("shareId=") }

        // Takes the link as everything after the first space of the copied text. Its shareId and
        // sign open a second activity, which must show the shared question as a finished answer
        // under a session id different from the original.
        val link = Uri.parse(clipText().substringAfter(' '))
        val opened = open(null, "shareId" to link.getQueryParameter("shareId"), "sign" to link.getQueryParameter("sign"))
        waitFor { opened.answers().size == 1 }
        val copy = opened.answers().single()
        assertEquals(message.userChat, copy.userChat)
        assertTrue(copy.state is AIMessageState.Finished)
        assertTrue(opened.viewModel.currentSession!!.sessionId != message.sessionId)
    }

    @Test
    fun aTableInTheAnswerOpensFullScreenWhereItCopies() {
        SignIn.asTheDoctor()
        val app = RuntimeEnvironment.getApplication()
        // The router is set up before the page opens, and the started intent is then read from the
        // application rather than the activity.
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        val activity = open("对比高血压的资料")
        activity.waitDone(1)
        find(activity.answerView(activity.answers().single()), View::class.java) { it.id == R.id.iv_markwon_full_screen }
            .first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TableFullScreenActivity::class.java.name, started.component!!.className)

        val full = Robolectric.buildActivity(TableFullScreenActivity::class.java, started).setup().visible().get()
        // Collects the text of every TextView in the full-screen page, table cells included, to
        // find the guideline title.
        val cells = find(full.window.decorView, TextView::class.java).map { it.text.toString() }
        assertTrue(cells.toString(), cells.contains("中国高血压防治指南（示例版）"))
        // The copy is checked by polling the clipboard for one cell's text, then asserting that
        // another cell's text is in the same clip.
        full.findViewById<View>(R.id.iv_markwon_copy).performClick()
        waitFor { clipText().contains("原发性高血压") }
        assertTrue(clipText(), clipText().contains("中国高血压防治指南（示例版）"))
    }

    @Test
    fun aFreeUserWithTheMonthsQuestionsUsedIsRefusedUntilMembershipIsPaid() {
        // Sets the used count equal to the monthly free allowance before signing in, so the first
        // question is refused with the quota message.
        ServerData.user().put("qaUsedThisMonth", ServerData.user().getInt("qaFreePerMonth"))
        SignIn.asTheDoctor()
        val activity = open("高血压")
        activity.waitDone(1)
        val state = activity.answers().single().state
        assertEquals("本月免费问答次数已用完", (state as AIMessageState.Failed).message)
        val edit = find(activity.window.decorView, EditText::class.java).first()
        // The input is disabled after the refusal arrives, not at once, so the test waits for
        // that.
        waitFor { !edit.isEnabled }
        assertFalse(edit.isEnabled)

        // only the test's own call makes the user a member
        ServerData.user().put("isVip", true)
        // With the user now marked a member, posting the payment-success event on the default
        // EventBus must enable the input again.
        EventBus.getDefault().post(MemberPaySuccessEvent(null))
        waitFor { edit.isEnabled }
        assertTrue(edit.isEnabled)
    }
}
