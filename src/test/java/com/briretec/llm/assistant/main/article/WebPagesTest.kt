/*
 * Checks pages built on BaseWebWebActivity. open navigates an ARouter postcard from a bare
 * Activity, reads the intent that was started, and builds the class that intent names. Tests then
 * use the BrowserFragment's web view, whose loadedUrls and evaluatedScripts record what was loaded
 * and which scripts ran on the page. Calls go in through callJsBridge as hybrid URLs that carry a
 * bridge name, a callback id and JSON parameters. Answers come back as WindVane onSuccess or
 * onFailure scripts tagged with that id. Calls answered off the main thread are awaited by polling
 * in real time while idling the looper.
 */
package com.briretec.llm.assistant.main.article

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.DocumentsContract
import android.taobao.windvane.cache.WVCacheManager
import android.taobao.windvane.jsbridge.WVJsBridge
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.download.PickedFolder
import com.briretec.server.ServerData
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
import java.io.File
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** The web pages on BaseWebWebActivity: each route loads its page of the web site, the page's AHJSBridge calls are answered, and the AI page uploads a picked PDF. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /**
     * A getter, so each use reads the Robolectric application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so that AppGlobals, which supplies webBaseUrl, and ARouter are ready
     * before any route is opened.
     */
    @Before
    fun setUp() {
        AppGlobals.initialize(app, false)
        ARouter.init(app)
    }

    /**
     * Builds a postcard for [route], adds each pair as a string extra, and navigates from a bare
     * Activity. Only the started intent says which class the route resolved to, so that class is
     * loaded by name and cast unchecked.
     */
    private fun open(route: String, vararg extras: Pair<String, String>): BaseWebWebActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val postcard = ARouter.getInstance().build(route)
        extras.forEach { postcard.withString(it.first, it.second) }
        postcard.navigation(from)
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<BaseWebWebActivity>
        // Idles once after setup so the page's first load is recorded before callers read
        // loadedUrls.
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** A call the page's script makes; answers the scripts the bridge ran back on the page. */
    private fun call(page: BaseWebWebActivity, action: String, params: String = "{}"): String {
        val web = page.browserFragment.webView
        // Counts the scripts already run so that only those produced by this call are returned.
        val before = web.evaluatedScripts.size
        // The callback id is always 1, and only answers run during the single idle below are
        // collected. An action answered later from another thread yields an empty string here.
        web.callJsBridge("hybrid://AHJSBridge:1/$action?$params")
        shadowOf(Looper.getMainLooper()).idle()
        return web.evaluatedScripts.drop(before).joinToString("\n")
    }

    @Test
    fun eachRouteLoadsItsPageOfTheWebSite() {
        // Each pair maps a route to the path expected after webBaseUrl. /unified/web expects the
        // very path passed as its webViewUrl extra.
        val pages = listOf("/main/aichat" to "assist", "/article/guideline" to "summary", "/article/literature" to "summary",
            "/disease/detail" to "diseasedetail", "/medicine/detail" to "drugdetail", "/material/detail" to "substancedetail",
            "/material/outline" to "druglist", "/article/csco" to "reader", "/main/settleIn" to "physiciancertification",
            "/unified/web" to "page/notice")
        for ((route, path) in pages) {
            // Every route gets both extras; for example, /article/csco must load a URL starting
            // with webBaseUrl + "reader?" that contains docId=doc-1.
            val page = open(route, "docId" to "doc-1", "webViewUrl" to "page/notice")
            // last() takes the most recent load in case the page loaded more than once.
            val url = page.browserFragment.webView.loadedUrls.last()
            assertTrue("$route: $url", url.startsWith(AppGlobals.webBaseUrl + path + "?"))
            assertTrue("$route: $url", url.contains("docId=doc-1"))
        }
    }

    @Test
    fun theBridgeAnswersThePagesCalls() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val page = open("/unified/web", "webViewUrl" to "page/notice")
        // Signed in before the page opened, the login query must answer with isLogined "1".
        assertTrue(call(page, "getLoginState").contains("\"isLogined\":\"1\""))
        assertTrue(call(page, "getStatusBarHeight").contains("naviBarHeight"))

        // The system clipboard is read back directly, and then readClipboard must return the same
        // text through the bridge.
        call(page, "copyToClipboard", "{\"text\":\"高血压\"}")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("高血压", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(call(page, "readClipboard").contains("高血压"))

        call(page, "openBrowser", "{\"url\":\"https://example.org/a\"}")
        // openBrowser must start an ACTION_VIEW intent from the page activity, carrying exactly
        // the given URL.
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/a", opened.dataString)

        // a save without the document's id is refused
        assertTrue(call(page, "saveToKnowledge", "{\"saveType\":\"2\"}").contains("params error"))
    }

    @Test
    fun aCallTheBridgeAnswersGetsNoSecondAnswer() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val page = open("/unified/web", "webViewUrl" to "page/notice")
        // lines() splits the collected scripts, so a second answer to the same call would make the
        // size 2.
        val answers = call(page, "getLoginState").lines()
        assertEquals(answers.toString(), 1, answers.size)
        assertTrue(answers[0].startsWith("window.WindVane.onSuccess(\"1\"") && answers[0].contains("\"isLogined\":\"1\""))
        // getUserInfo answers later, from the bridge's worker: still the one answer, the user's
        val web = page.browserFragment.webView
        val before = web.evaluatedScripts.size
        // Id 2 keeps this answer apart from the first call's. Because the answer is not run on the
        // main thread, the loop below waits in real time without idling.
        web.callJsBridge("hybrid://AHJSBridge:2/getUserInfo?{}")
        val end = System.currentTimeMillis() + 10000
        while (web.evaluatedScripts.size == before && System.currentTimeMillis() < end) Thread.sleep(10)
        // Then moves the main looper's clock on by WVJsBridge.NO_HANDLER_DELAY_MS, so anything the
        // bridge scheduled within that delay also runs before the scripts are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WVJsBridge.NO_HANDLER_DELAY_MS))
        val user = web.evaluatedScripts.drop(before)
        assertEquals(user.toString(), 1, user.size)
        assertTrue(user[0], user[0].startsWith("window.WindVane.onSuccess(\"2\"") && user[0].contains("local_doctor"))
    }

    @Test
    fun aPageUploadsItsCameraPictureButNoOtherFileOfTheApp() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val web = open("/unified/web", "webViewUrl" to "page/notice").browserFragment.webView
        // Calls uploadImage with id 3 for [file] and polls, idling the looper between 10 ms
        // sleeps, for up to 10 seconds until any script is run.
        fun upload(file: File): String {
            val before = web.evaluatedScripts.size
            web.callJsBridge("hybrid://AHJSBridge:3/uploadImage?{\"path\":\"${file.path}\"}")
            val end = System.currentTimeMillis() + 10000
            while (web.evaluatedScripts.size == before && System.currentTimeMillis() < end) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return web.evaluatedScripts.drop(before).joinToString("\n")
        }
        // A file placed in WindVane's cache directory is accepted, and the answer carries a
        // resourceURL.
        val picture = File(WVCacheManager.getInstance().getCacheDir(true), "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertTrue(upload(picture).contains("resourceURL"))
        // A file in the app's private files directory must be answered with onFailure for id 3 and
        // no URL.
        val refused = upload(File(app.filesDir, "notes.txt").apply { writeText("private") })
        assertTrue(refused, refused.startsWith("window.WindVane.onFailure(\"3\"") && !refused.contains("resourceURL"))
    }

    /** `/main/aichat` for a PDF the user picked (a document of the system picker): the page asks for the upload's state and then hears its end. */
    private fun studyPickedPdf(): Pair<BaseWebWebActivity, String> {
        // Writes a minimal PDF under filesDir/picked and turns it into a tree document URI through
        // PickedFolder.install, so the page gets a content URI as if from the system picker.
        val dir = File(app.filesDir, "picked").apply { mkdirs() }
        File(dir, "my-notes.pdf").writeBytes("%PDF-1.4\n% my notes\n%%EOF\n".toByteArray())
        val pdf = DocumentsContract.buildDocumentUriUsingTree(PickedFolder.install(dir), "my-notes.pdf")
        val page = open("/main/aichat", "type" to "USER_PDF_STUDY", "localFileUri" to pdf.toString())
        // Asks for the upload status once. Until some text contains "success" or "fail", it
        // re-reads every script run on the page so far, for up to 20 seconds, so the returned text
        // may include earlier scripts too.
        var said = call(page, "getUploadStatus")
        val end = System.currentTimeMillis() + 20000
        while (!said.contains("\"success\"") && !said.contains("\"fail\"") && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            said = page.browserFragment.webView.evaluatedScripts.joinToString("\n")
        }
        return page to said
    }

    @Test
    fun aPickedPdfIsUploadedAndThePageGetsItsDocId() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val (page, said) = studyPickedPdf()
        assertTrue(page.browserFragment.webView.loadedUrls.last().contains("type=USER_PDF_STUDY"))
        // The newest row of ServerData's userPdfs table must hold the picked file's name, an
        // ossKey under upload/pdf/, and the same docId the page was told.
        val pdfs = ServerData.table("userPdfs")
        val saved = pdfs.getJSONObject(pdfs.length() - 1)
        assertEquals("my-notes.pdf", saved.getString("title"))
        assertTrue(saved.getString("ossKey").startsWith("upload/pdf/"))
        assertTrue(said, said.contains("\"status\": \"success\", \"docId\": \"${saved.getString("docId")}\""))
        // isUploading must be cleared once the upload has ended.
        assertFalse(AIChatHelper.isUploading)
    }

    @Test
    fun anUploadTheServerRefusesTellsThePageItFailed() {
        // signed out: the server gives no upload token
        val (_, said) = studyPickedPdf()
        // The failure must reach the page as status fail with "上传失败", and never as success.
        assertTrue(said, said.contains("\"status\": \"fail\", \"msg\": \"上传失败\""))
        assertFalse(said.contains("\"success\""))
        // isUploading is cleared after a failed upload too.
        assertFalse(AIChatHelper.isUploading)
    }
}
