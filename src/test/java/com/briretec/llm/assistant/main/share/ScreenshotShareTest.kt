/*
 * Opens the chat activity with a keyword, waits until its single AI answer finishes, then walks
 * the view tree to press the answer's share text and pick items in two share rows. The long-image
 * share is turned on through OrangeConfig between those steps. The test checks two things: every
 * preview image has real height, and the system share starts a chooser wrapping a PNG send intent.
 * That intent's stream must be a FileProvider URI whose bytes can be read back. `find`, `tapItem`
 * and `waitFor` do the tree search, the forced RecyclerView layout and the looper pumping.
 */
package com.briretec.llm.assistant.main.share

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.AIAnswerChatActivity
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.taobao.orange.OrangeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** The chat screen's long-image share: the chosen round drawn as one picture, previewed, then handed to the system share. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotShareTest {

    /**
     * Waits up to 20 seconds in 20 ms simulated steps with 5 ms sleeps. Unlike the search test's
     * version, it does not fail on timeout. A timeout shows up as a failure in the next lookup or
     * assert.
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
     * A depth-first, pre-order search: the root is tested before its children, `test` is called
     * only on views of `type`, and results come back in tree order.
     */
    private fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): List<T> {
        val out = mutableListOf<T>()
        if (type.isInstance(root) && test(type.cast(root)!!)) out.add(type.cast(root)!!)
        if (root is ViewGroup) for (i in 0 until root.childCount) out += find(root.getChildAt(i), type, test)
        return out
    }

    /** Taps the item titled [title] of a share row. */
    private fun tapItem(items: RecyclerView, title: String) {
        // A RecyclerView has no child rows until it is measured and laid out. `measure(0, 0)`
        // passes UNSPECIFIED specs, and the 1080×300 layout gives the rows real bounds to search.
        items.measure(0, 0)
        items.layout(0, 0, 1080, 300)
        (0 until items.childCount).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == title }.performClick()
    }

    @Test
    fun theChosenRoundIsSharedAsOneLongImage() {
        SignIn.asTheDoctor()
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        val intent = Intent(RuntimeEnvironment.getApplication(), AIAnswerChatActivity::class.java).putExtra("keyword", "二甲双胍的常见不良反应")
        val chat = Robolectric.buildActivity(AIAnswerChatActivity::class.java, intent).setup().visible().get()
        // `singleOrNull` gives null when there are zero or several AI messages, so the wait
        // continues until exactly one exists and has reached Finished.
        waitFor { chat.adapter.getMessages().filterIsInstance<ChatMessage.AIMessage>().singleOrNull()?.state is AIMessageState.Finished }
        val list = chat.recyclerView
        // The width is exactly 1080 and the height at most 20000, so the list can lay out the
        // whole answer and its ChatAnswerView can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()
        // `single()` fails if the laid-out list holds no answer view or more than one.
        val answer = find(list, ChatAnswerView::class.java).single()
        // `isShown` excludes hidden views with the same text, so exactly one visible share button
        // must match.
        find(answer, TextView::class.java) { it.text.toString() == "分享" && it.isShown }.single().performClick()
        waitFor { chat.vChatShare.isShown }

        // the config centre switches the long-image share on
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main", mapOf("enable_show_share" to "true"))
        tapItem(chat.vChatShare.findViewById(R.id.rv_share), "分享长图")
        // The share sheet is a BaseDialog found by its tag, and the wait ends once the fragment is
        // attached.
        waitFor { chat.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) != null }
        val sheet = (chat.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog?)?.requireView()
            ?: throw AssertionError("no share sheet; last toast: " + ShadowToast.getTextOfLatestToast())
        // the preview: header, the round and the QR footer in one picture
        val preview = find(sheet.findViewById<LinearLayout>(R.id.ll_screenshot), ImageView::class.java)
        // The list must be non-empty, and each image needs a drawable with positive intrinsic
        // height. A missing drawable counts as 0 and fails.
        assertTrue(preview.isNotEmpty() && preview.all { (it.drawable?.intrinsicHeight ?: 0) > 0 })

        tapItem(sheet.findViewById(R.id.rv_share), "系统分享")
        // The chooser is started asynchronously, so the test waits until a start is recorded
        // before popping it.
        waitFor { shadowOf(chat).peekNextStartedActivity() != null }
        val chooser = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.briretec.llm.assistant.fileprovider", image.authority)
        // Reads the image back through the content resolver to prove the URI resolves to a
        // non-empty file.
        assertTrue(chat.contentResolver.openInputStream(image)!!.use { it.readBytes() }.isNotEmpty())
    }
}
