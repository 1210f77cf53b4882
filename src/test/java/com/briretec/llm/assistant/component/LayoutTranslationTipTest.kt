/*
 * Robolectric tests that drive the PDF reader's layout-translation tip against the in-process
 * AppServer and FileStore. setUp starts the router, the app globals and the file store, then waits
 * until the A/B switches have loaded. openEnglishPdf sets the member flag in the server's user
 * record and waits until the doctor cache reflects it. It then saves a copy of a stored paper as
 * the user's own article, places the PDF where the reader looks for a finished download, and
 * launches ReadArticleActivity. translationTip taps the bottom-bar translation button and waits
 * for the tip to show. Each test then taps the tip's circle and follows the result: a non-member
 * is sent to the member centre, while a member runs the task and switches between pages. Every
 * wait goes through waitFor, which pumps the main looper.
 */
package com.briretec.llm.assistant.component

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.home.MemberCenterActivity
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.download.PdfFileLayoutTranslationHelper
import com.briretec.server.AppServer
import com.briretec.server.FileStore
import com.briretec.server.ServerData
import com.uc.util.base.endecode.Md5Utils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** The reader's layout-translation tip: it stands on the translation pages of an English PDF, and its circle acts by the user and the task. */
@RunWith(RobolectricTestRunner::class)
class LayoutTranslationTipTest {
    /**
     * A getter, so each use reads the application of the test that is running rather than one
     * captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Polls the condition, advancing the main looper by 50 ms of looper time and sleeping 20 ms of
     * real time per round so background threads can progress. It gives up silently after 30 s of
     * wall-clock time, so the assertion that follows a wait is what reports a failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Builds the full API name by prefixing "mtop.briretec.doctor.llm." to api, calls it at
     * version "1.0", and returns the reply's "data" object; a reply without "data" throws
     * JSONException.
     */
    private fun data(api: String, json: String) = JSONObject(AppServer.call("mtop.briretec.doctor.llm.$api", "1.0", json)).getJSONObject("data")

    @Before
    fun setUp() {
        // run() executes the router task synchronously on the test thread, so routing is set up
        // before any activity is built.
        ARouterTask(0).apply { setApplication(app) }.run()
        AppGlobals.initialize(app, false)
        FileStore.serve()
        // the switches home fetches at start, the layout translation's among them
        val ab = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { AppGlobals.refreshAbConfig() }
        // Unconfined with UNDISPATCHED starts refreshAbConfig on the test thread at once; waitFor
        // then pumps the looper until the deferred completes, so the switches are in place before
        // a reader opens.
        waitFor { ab.isCompleted }
    }

    /** An English PDF the user uploaded, open in the reader (its file put where the reader keeps finished downloads). */
    private fun openEnglishPdf(member: Boolean): ReadArticleActivity {
        // only the test's own call makes the user a member
        ServerData.user().put("isVip", member)
        SignIn.asTheDoctor()
        // The refresh is asynchronous, so the next line waits until the cached member flag equals
        // the requested one; the tip reads membership only after that.
        AppGlobals.refreshUserInfoAsync()
        waitFor { DoctorInfoCacheManager.getInstance().isVip == member }
        // The bytes of the stored paper doc-3 serve as the English PDF.
        val pdf = FileStore.read(data("doc.info.query.v1", "{\"docId\":\"doc-3\",\"docType\":\"PAPER\"}").getString("fileDownloadUrl"))
        // Puts the same bytes under the key that the save call on the next line names as its
        // ossKey.
        FileStore.put("briretec-llm", "pdf/english.pdf", pdf)
        // Saving creates a new user article; its docId drives both the reader intent and the later
        // success lookups.
        val docId = data("user.article.analysis.save", "{\"ossKey\":\"pdf/english.pdf\",\"articleTitle\":\"Empirical therapy of pneumonia\"}").getString("docId")
        // The USER_PDF_STUDY query returns the URL the reader will download for this article.
        val url = data("doc.info.query.v1", "{\"docId\":\"$docId\",\"docType\":\"USER_PDF_STUDY\"}").getString("fileDownloadUrl")
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is the fallback; mkdirs makes sure the directory exists.
        val dir = (app.getExternalFilesDir("pdf") ?: app.filesDir).apply { mkdirs() }
        File(dir, Md5Utils.getMD5(url.replace("http://", "https://")) + ".pdf").writeBytes(pdf)
        val intent = Intent(app, ReadArticleActivity::class.java).putExtra("docId", docId).putExtra("type", "USER_PDF_STUDY")
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(ReadArticleActivity::class.java, intent).setup().get()
    }

    /** Taps "查看译文" in the reader's bottom bar and returns the tip, shown on the translation page. */
    private fun translationTip(activity: ReadArticleActivity): LayoutTranslationTipView {
        // The tip exists in the layout from the start; only its visibility changes.
        val tip = activity.findViewById<LayoutTranslationTipView>(R.id.view_layout_translation)
        val bar = activity.findViewById<ViewGroup>(R.id.read_article_bottom_bar)
        // A lambda rather than a value, because the bar's buttons may be added after the activity
        // starts; each call scans the bar's children again for the one whose text view reads
        // "查看译文".
        val button = { (0 until bar.childCount).map { bar.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(R.id.ah_aic_web_bottombar_btn_text)?.text == "查看译文" } }
        waitFor { button() != null }
        // on the original page the tip stays hidden
        assertFalse(tip.visibility == View.VISIBLE)
        button()!!.performClick()
        // waitFor does not fail on timeout, so the assertion on the next line is what fails if the
        // tip never shows.
        waitFor { tip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, tip.visibility)
        return tip
    }

    /**
     * Reads the tip's description text, which changes with the tip's state.
     */
    private fun LayoutTranslationTipView.desc() = findViewById<TextView>(R.id.tv_desc).text.toString()

    @Test
    fun aNonMembersTapOnTheTipOpensTheMemberCentreAndStartsNothing() {
        val tip = translationTip(openEnglishPdf(false))
        // Before any translation exists, the tip carries the same text a member sees once the task
        // has finished.
        assertEquals("排版还原", tip.desc())
        tip.findViewById<View>(R.id.v_circle).performClick()
        // peekNextStartedActivity waits without consuming the intent; the next line consumes it to
        // check its target.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MemberCenterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The tap must leave the translation helper idle, so a non-member starts no task.
        assertFalse(PdfFileLayoutTranslationHelper.isTranslation())
    }

    @Test
    fun aMembersTapStartsTheLayoutTranslationWhichOnceMadeTheTipSwitchesToAndBack() {
        // try/finally resets the server's member flag even if an assertion fails, so later tests
        // start as non-members.
        try {
            val activity = openEnglishPdf(true)
            val tip = translationTip(activity)
            tip.findViewById<View>(R.id.v_circle).performClick()
            // the task runs: the tip opens its status bar, whose button cancels
            waitFor { tip.findViewById<View>(R.id.ll_down_load_state).visibility == View.VISIBLE }
            assertEquals("取消", tip.findViewById<TextView>(R.id.tv_down_load_operation).text.toString())
            // Success is recorded per docId and type; the wait ends only once the helper reports
            // it for this article.
            waitFor { PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess(activity.viewModel.docId, "USER_PDF_STUDY") }
            // Once the task is done the status bar gives way, and the circle shows again.
            waitFor { tip.findViewById<View>(R.id.v_circle).visibility == View.VISIBLE }
            assertEquals("排版还原", tip.desc())
            tip.findViewById<View>(R.id.v_circle).performClick()
            waitFor { activity.viewModel.currentPage.value == "layout_translate" }
            assertEquals("layout_translate", activity.viewModel.currentPage.value)
            // The page's file URL must be the one the helper recorded for the finished
            // translation.
            assertEquals(PdfFileLayoutTranslationHelper.getLayoutTranslationSuccessUrl(activity.viewModel.docId, "USER_PDF_STUDY"),
                activity.viewModel.fileUrl.value)
            // The description changes once the layout page is showing, telling the user the next
            // tap leads back.
            assertEquals("回原译文", tip.desc())
            // the click guard takes one tap per half second
            Thread.sleep(600)
            tip.findViewById<View>(R.id.v_circle).performClick()
            waitFor { activity.viewModel.currentPage.value == "translate" }
            assertEquals("translate", activity.viewModel.currentPage.value)
        } finally {
            // Restores the non-member state on the server side.
            ServerData.user().put("isVip", false)
        }
    }
}
