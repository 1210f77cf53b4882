package com.briretec.llm.assistant.main.chat

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.llm.assistant.component.SessionInputView
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPageState
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.taobao.login4android.Login
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat screen (/main/qa) against the server stand-in: ask, stream, follow up, stop, references, errors. */
@RunWith(RobolectricTestRunner::class)
class AIAnswerChatActivityTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(keyword: String): AIAnswerChatActivity {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        val intent = Intent(RuntimeEnvironment.getApplication(), AIAnswerChatActivity::class.java)
            .putExtra("keyword", keyword)
        return Robolectric.buildActivity(AIAnswerChatActivity::class.java, intent).setup().visible().get()
    }

    private fun AIAnswerChatActivity.answers() = adapter.getMessages().filterIsInstance<ChatMessage.AIMessage>()

    private fun AIAnswerChatActivity.waitDone(count: Int) = waitFor {
        answers().size == count && answers().last().state.let {
            it is AIMessageState.Finished || it is AIMessageState.Failed || it is AIMessageState.Canceled
        }
    }

    private fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): List<T> {
        val out = mutableListOf<T>()
        if (type.isInstance(root) && test(type.cast(root)!!)) out.add(type.cast(root)!!)
        if (root is ViewGroup) for (i in 0 until root.childCount) out += find(root.getChildAt(i), type, test)
        return out
    }

    /** The list row that shows [message], after a layout pass. */
    private fun AIAnswerChatActivity.answerView(message: ChatMessage.AIMessage): ChatAnswerView {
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

    private fun AIAnswerChatActivity.ask(text: String) {
        val input = find(window.decorView, SessionInputView::class.java).first()
        input.setInputText(text)
        find(input, TextView::class.java) { it.text.toString() == "发送" }.first().performClick()
    }

    @Test
    fun aQuestionStreamsInAndTheAnswerIsRendered() {
        Login.login(true)
        val activity = open("高血压患者怎么做家庭血压监测")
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
    }

    @Test
    fun aFollowUpQuestionStaysInTheSameSession() {
        Login.login(true)
        val activity = open("二甲双胍的胃肠道反应")
        activity.waitDone(1)
        activity.ask("需要停药吗")
        activity.waitDone(2)
        val (first, second) = activity.answers()
        assertTrue(second.state is AIMessageState.Finished)
        assertTrue(first.sessionId.isNotBlank())
        assertEquals(first.sessionId, second.sessionId)
        // the server answered the follow-up from the session's earlier question
        val text = activity.shown(second)
        assertTrue(text, text.contains("结合前面关于「二甲双胍的胃肠道反应」的讨论"))
    }

    @Test
    fun stopEndsTheAnswerWhereItStands() {
        Login.login(true)
        val activity = open("社区获得性肺炎用阿莫西林")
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
    fun aFailedRequestShowsTheErrorAndFreesTheInput() {
        // signed out: the server refuses the question
        Login.logout(RuntimeEnvironment.getApplication())
        val activity = open("高血压")
        activity.waitDone(1)
        val state = activity.answers().single().state
        assertTrue(state.toString(), state is AIMessageState.Failed)
        assertTrue(activity.viewModel.pageState.value is ChatPageState.Idle)
        val input = find(activity.window.decorView, SessionInputView::class.java).first()
        assertTrue(find(input, TextView::class.java) { it.text.toString() == "发送" }.single().isShown)
    }
}
