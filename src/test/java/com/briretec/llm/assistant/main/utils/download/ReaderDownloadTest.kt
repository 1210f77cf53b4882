/*
 * Drives the document reader end to end under Robolectric against an in-process server and file
 * store. Each test signs in, opens the reader on a document, then taps its bottom-bar buttons or
 * calls the layout translation helper directly, and answers the system folder picker with a local
 * folder. Results are checked by reading the bytes written into that folder, the latest toast, or
 * the helper's task state. Every wait goes through waitFor, which runs the main looper until a
 * condition holds or 30 seconds pass. setUp must run first so the app globals and the file store
 * exist before any server call.
 */
package com.briretec.llm.assistant.main.utils.download

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.server.AppServer
import com.briretec.server.FileStore
import com.briretec.server.ServerData
import com.uc.util.base.endecode.Md5Utils
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.taobao.mobile.dipei.login.SignIn

/** Downloads from the reader into a folder the user picks, and the layout translation's task (create, poll, cancel, retry). */
@RunWith(RobolectricTestRunner::class)
class ReaderDownloadTest {
    /**
     * A getter, so each use reads the current test's application rather than one captured from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the cache directory is resolved only once the application exists.
     * PickedFolder.install hands this folder to the app, and saved() reads the file written into
     * it.
     */
    private val folder by lazy { File(app.cacheDir, "picked") }

    /**
     * Returns silently on timeout, so callers follow it with an assertion that fails with the real
     * values. Each round idles the main looper so posted callbacks run, then sleeps 20 ms to let
     * background threads progress.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Calls a server API by its short name, adding the fixed namespace prefix and version "1.0",
     * and returns the response's "data" object. A response without "data" makes getJSONObject
     * throw JSONException.
     */
    private fun data(api: String, json: String) = JSONObject(AppServer.call("mtop.briretec.doctor.llm.$api", "1.0", json)).getJSONObject("data")

    @Before
    fun setUp() {
        AppGlobals.initialize(app, false)
        // Serves the file store before each test, so download URLs the server hands out can be
        // read back.
        FileStore.serve()
    }

    private fun signIn() {
        SignIn.asTheDoctor()
        // Idling lets the login callbacks posted to the main thread finish before the reader
        // opens.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The reader on a document. A paper's PDF is put where the reader keeps finished downloads (it asks for it over https, which the file store doesn't serve). */
    private fun open(docId: String, docType: String): ReadArticleActivity {
        // Only PAPER documents get their file put in place; other types open without it.
        if (docType == "PAPER") {
            val url = data("doc.info.query.v1", "{\"docId\":\"$docId\",\"docType\":\"$docType\"}").getString("fileDownloadUrl")
            // Falls back to internal files when no external files directory is available.
            val dir = (app.getExternalFilesDir("pdf") ?: app.filesDir).apply { mkdirs() }
            File(dir, Md5Utils.getMD5(url.replace("http://", "https://")) + ".pdf").writeBytes(FileStore.read(url))
        }
        val intent = Intent(app, ReadArticleActivity::class.java).putExtra("docId", docId).putExtra("type", docType)
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // bottom bar exists to be searched.
        return Robolectric.buildActivity(ReadArticleActivity::class.java, intent).setup().get()
    }

    private fun clickBottomButton(activity: ReadArticleActivity, title: String) {
        val bar = activity.findViewById<ViewGroup>(R.id.read_article_bottom_bar)
        // A lambda, so each waitFor round rescans the bar, whose buttons may be added after the
        // activity starts. A child matches when its label view's text equals title.
        val button = { (0 until bar.childCount).map { bar.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(R.id.ah_aic_web_bottombar_btn_text)?.text == title } }
        waitFor { button() != null }
        // If no button appeared within the wait, this throws NullPointerException rather than
        // tapping nothing.
        button()!!.performClick()
    }

    /** Answers the folder picker the app opens, with the picked folder. */
    private fun pickFolder(activity: Activity) {
        // The picker is started for a result. Peeking leaves it queued, so the next line can still
        // take it.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.action)
        // Replies RESULT_OK with the tree URI that PickedFolder.install makes for folder, which is
        // where the app then writes.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(PickedFolder.install(folder)))
    }

    /**
     * Null until the folder exists and holds exactly one file. With zero or several files
     * singleOrNull also gives null, so the waits keep polling.
     */
    private fun saved() = folder.listFiles()?.singleOrNull()?.readBytes()

    /** The tip the layout translation shows over the page: its action button, once it reads [text]. */
    private fun tipButton(text: String): View {
        // Reads only the latest popup Robolectric recorded, so a newer popup would hide the tip.
        // Rebuilt on each call because the tip's text changes as the task moves on.
        val button = { shadowOf(app).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.tv_down_load_operation) }
        waitFor { button()?.text == text }
        // Repeated after waitFor so that a timeout fails with the expected and the actual text.
        assertEquals(text, button()?.text)
        return button()!!
    }

    @Test
    fun theOriginalIsSavedIntoThePickedFolder() {
        signIn()
        val activity = open("doc-1", "PAPER")
        clickBottomButton(activity, "获取原文")
        pickFolder(activity)
        // The reference bytes come from the same URL that open used, so the comparison is against
        // the file the server lists for doc-1.
        val original = FileStore.read(data("doc.info.query.v1", "{\"docId\":\"doc-1\",\"docType\":\"PAPER\"}").getString("fileDownloadUrl"))
        waitFor { saved()?.contentEquals(original) == true }
        assertArrayEquals(original, saved())
        // The helper's download flag must be false again once the bytes are written.
        assertFalse(PdfFileDownLoadHelper.isDowning)
    }

    @Test
    fun anOriginalTheFolderCannotTakeEndsInAFailureToast() {
        signIn()
        val activity = open("doc-1", "PAPER")
        clickBottomButton(activity, "获取原文")
        // Set before the picker is answered, so the write into the chosen folder is the step that
        // meets the full folder.
        PickedFolder.full = true
        try {
            pickFolder(activity)
            waitFor { ShadowToast.getTextOfLatestToast() == "文件保存失败" }
            assertEquals("文件保存失败", ShadowToast.getTextOfLatestToast())
        } finally {
            // Reset in finally, so a failed assertion doesn't leave the folder full for later
            // tests.
            PickedFolder.full = false
        }
    }

    @Test
    fun aMemberGetsTheLayoutTranslationMadeAndDownloaded() {
        // only the test's own call makes the user a member
        ServerData.user().put("isVip", true)
        signIn()
        AppGlobals.refreshUserInfoAsync()
        // Membership is read from the cached doctor info, so the test waits for the async refresh
        // to land before opening the reader.
        waitFor { DoctorInfoCacheManager.getInstance().isVip }
        val activity = open("doc-1", "PAPER")
        // the reader's translation tip starts the task, which is polled until the server has made the file
        PdfFileLayoutTranslationHelper.createLayoutTranslationTask("doc-1", "PAPER", "")
        waitFor { PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess("doc-1", "PAPER") }
        // Non-null here, because success was reported for this document just before.
        val url = PdfFileLayoutTranslationHelper.getLayoutTranslationSuccessUrl("doc-1", "PAPER")!!
        // Switches the reader to the translated file, so the bottom bar offers "获取译文" in place of
        // the original.
        activity.switchToLayoutTranslation(url)
        clickBottomButton(activity, "获取译文")
        pickFolder(activity)
        // the app asks the system to start its download service once the server has the translation ready
        waitFor { shadowOf(app).peekNextStartedService() != null }
        // Robolectric only records the service start. Building the service from the recorded
        // intent and calling startCommand with flags 0 and start id 1 runs the download by hand.
        Robolectric.buildService(FileDownLoadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The saved file must equal the translated file at url, not the original PDF.
        waitFor { saved()?.contentEquals(FileStore.read(url)) == true }
        assertArrayEquals(FileStore.read(url), saved())
    }

    @Test
    fun aRunningLayoutTranslationIsCancelledFromItsTip() {
        signIn()
        open("doc-2", "PAPER")
        PdfFileLayoutTranslationHelper.createLayoutTranslationTask("doc-2", "PAPER", "")
        // Tapping the tip's "取消" must stop the task both in the global flag and for this
        // document's progress.
        tipButton("取消").performClick()
        assertFalse(PdfFileLayoutTranslationHelper.isTranslation())
        assertFalse(PdfFileLayoutTranslationHelper.hasLayoutTranslationProgress("doc-2", "PAPER"))
    }

    @Test
    fun aFailedLayoutTranslationIsRetriedFromItsTip() {
        signIn()
        // an uploaded file that is no PDF: its translation fails
        FileStore.put("briretec-llm", "pdf/upload.pdf", "not a pdf".toByteArray())
        // Saving the upload returns the new docId that the rest of the test uses.
        val docId = data("user.article.analysis.save", "{\"ossKey\":\"pdf/upload.pdf\",\"articleTitle\":\"上传的文献\"}").getString("docId")
        open(docId, "USER_PDF_STUDY")
        PdfFileLayoutTranslationHelper.createLayoutTranslationTask(docId, "USER_PDF_STUDY", "")
        val retry = tipButton("重试")
        // The failed task leaves the helper not translating while its tip stays up with "重试".
        assertFalse(PdfFileLayoutTranslationHelper.isTranslation())
        // the file is uploaded again, whole this time, and the user retries
        val pdf = FileStore.read(data("doc.info.query.v1", "{\"docId\":\"doc-3\",\"docType\":\"PAPER\"}").getString("fileDownloadUrl"))
        // doc-3's PDF is copied over the same key, so the retry reads a valid PDF for the same
        // docId.
        FileStore.put("briretec-llm", "pdf/upload.pdf", pdf)
        // The retry button was captured while the task was failed; clicking it starts the task
        // again.
        retry.performClick()
        waitFor { PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess(docId, "USER_PDF_STUDY") }
        assertTrue(PdfFileLayoutTranslationHelper.hasLayoutTranslationSuccess(docId, "USER_PDF_STUDY"))
    }

    @Test
    fun aTaskTheServerCannotCreateOffersARetryAndEndsWhenTheRetryIsRefused() {
        signIn()
        open("doc-2", "PAPER")
        // a document the service no longer holds: neither the task nor its retry is taken
        PdfFileLayoutTranslationHelper.createLayoutTranslationTask("doc-gone", "PAPER", "")
        tipButton("重试").performClick()
        // The refused retry must end the task; isTranslation false means no task is left running.
        waitFor { !PdfFileLayoutTranslationHelper.isTranslation() }
        assertFalse(PdfFileLayoutTranslationHelper.isTranslation())
    }
}
