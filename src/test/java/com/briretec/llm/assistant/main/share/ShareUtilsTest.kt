/*
 * Shows the ShareUtils sheet on a bare AppCompatActivity and presses its rows to check copy link,
 * system share and the WeChat item. A second test checks the share content built from a
 * ShareInfoOutData. `tapInSheet` opens a fresh sheet on each call, so one test can press several
 * items in turn. Results are read from the clipboard, the next started activity and the latest
 * toast.
 */
package com.briretec.llm.assistant.main.share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.views.base.BaseDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareUtilsTest {
    /**
     * `copyText` differs from `url`, so the copy check proves the clipboard receives `copyText`
     * and not the bare link.
     */
    private val content = ShareUtils.ShareContent(
        title = "高血压家庭监测", desc = "依从性研究", url = "https://m.example.com/a?id=1",
        copyText = "高血压家庭监测 https://m.example.com/a?id=1"
    )

    /** Opens the share sheet as the article and search pages do and taps the item with this title. */
    private fun tapInSheet(activity: AppCompatActivity, title: String, shared: ShareUtils.ShareContent = content) {
        // Idling lets the dialog fragment commit before it is looked up by tag.
        ShareUtils.showShareDialog(activity, shared, activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Forces measure and layout so the RecyclerView creates the rows to search.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 400)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == title }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSheetCopiesTheLinkHandsTheTextToTheSystemShareAndNeedsWeChatForWeChat() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        tapInSheet(activity, "复制链接")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(content.copyText, clipboard.primaryClip!!.getItemAt(0).text.toString())

        tapInSheet(activity, "系统分享")
        // `nextStartedActivity` removes the recorded start, so the null check after the WeChat tap
        // sees only starts made after this point.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(content.copyText, send.getStringExtra(Intent.EXTRA_TEXT))

        // without WeChat installed the WeChat item only says so
        tapInSheet(activity, "微信")
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareInfoWithoutCopyTextCopiesTheLink() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // No copy text is given, so the clipboard is expected to receive the url.
        val info = ShareInfoOutData(title = "高血压家庭监测", url = "https://m.example.com/a?id=1")
        tapInSheet(activity, "复制链接", info.toShareContent())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(info.url, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
