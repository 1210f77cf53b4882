package com.briretec.llm.assistant.main.article

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util.ContentUtils
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.dramelor.sdk.admin.ZhHtmlView
import com.dramelor.server.ReaderServer
import org.junit.After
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

/** The journal reader page (/article/dramelor) that the knowledge base opens for an outside article. */
@RunWith(RobolectricTestRunner::class)
class DRAMELORReadActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: ReaderServer

    @Before
    fun startApp() {
        server = ReaderServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        AppGlobals.initialize(app, false)
        AppGlobals.iniDramelor()
    }

    @After
    fun stopServer() = server.stop()

    private fun open(contentId: String): TextView {
        val intent = Intent(app, DRAMELORReadActivity::class.java).putExtra("contentId", contentId)
        val controller = Robolectric.buildActivity(DRAMELORReadActivity::class.java, intent).create()
        // the web engine finishes the pages it is given (set before the page can get one)
        shadowOf(controller.get().findViewById<ZhHtmlView>(R.id.dramelor_html_view).webView).performSuccessfulPageLoadClientCallbacks()
        val activity = controller.start().postCreate(null).resume().visible().get()
        val state = activity.findViewById<TextView>(R.id.tv_dramelor_state)
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end && (state.text.startsWith("加载中") && state.visibility == View.VISIBLE)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return state
    }

    @Test
    fun aJournalPdfIsLookedUpCheckedAndDownloadedForTheView() {
        val state = open("103")
        assertTrue(File(ContentUtils.getContentDir("103"), "ecg_103.pdf").exists())
        // the download is handed to the PDF view; it draws with the platform's PdfRenderer, which is native
        assertFalse(state.text.toString(), state.text.startsWith("加载中"))
    }

    /** An article the journal service no longer holds: the lookup finds nothing, and the page says so instead of loading on. */
    @Test
    fun anArticleTheServiceDoesNotHoldEndsInAFailure() {
        val state = open("199")
        assertEquals("加载失败", state.text.toString())
    }

    /** An HTML article (the knowledge base's guide gl-1 names 101) shows its page in the SDK's HTML view. */
    @Test
    fun anHtmlArticleShowsItsPage() {
        val state = open("101")
        val page = (state.parent as View).findViewById<ZhHtmlView>(R.id.dramelor_html_view)
        assertEquals(state.text.toString(), View.GONE, state.visibility)
        assertEquals(View.VISIBLE, page.visibility)
        val shown = File(shadowOf(page.webView).lastLoadedUrl.removePrefix("file://")).readText()
        assertTrue(shown, shown.contains("血压控制目标与随访"))
    }
}
