/*
 * Opens the web reader through the router by its path and checks that the page client swaps the
 * loading animation for the content once the page has finished. The router must be initialized and
 * its task run before navigating. Navigation only records the started activity, which the test
 * then builds with Robolectric from the recorded intent.
 */
package com.briretec.llm.assistant.main.webview

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.ReadArticleH5Activity
import com.uc.webview.export.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** The web reader of a document (`/article/readDowngrade`): its page client tells the screen when the page has loaded. */
@RunWith(RobolectricTestRunner::class)
class AiReadWebViewClientTest {

    /**
     * Depth-first search of the view tree that collects every WebView; the test expects exactly
     * one.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun theReaderRevealsTheDocumentOnceItsPageHasLoaded() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        ARouter.getInstance().build("/article/readDowngrade").withString("docId", "doc-1").navigation(app)
        shadowOf(Looper.getMainLooper()).idle()
        val reader = Robolectric.buildActivity(ReadArticleH5Activity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = webViews(reader.window.decorView).single()
        // The URL doubles as the failure message, so a mismatch shows what was loaded.
        assertTrue(page.url.orEmpty(), page.url.orEmpty().contains("doc-1"))
        // the web engine reports the page loaded
        val core = page.coreView as android.webkit.WebView
        shadowOf(core).webViewClient.onPageFinished(core, page.url)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.lav_read_article).visibility)
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.fl_add_fragment).visibility)
    }
}
