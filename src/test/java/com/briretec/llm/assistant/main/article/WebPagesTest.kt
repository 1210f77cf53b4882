package com.briretec.llm.assistant.main.article

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.taobao.login4android.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web pages on BaseWebWebActivity: each route loads its page of the web site, and the page's AHJSBridge calls are answered. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppGlobals.initialize(app, false)
        ARouter.init(app)
    }

    private fun open(route: String, vararg extras: Pair<String, String>): BaseWebWebActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val postcard = ARouter.getInstance().build(route)
        extras.forEach { postcard.withString(it.first, it.second) }
        postcard.navigation(from)
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<BaseWebWebActivity>
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** A call the page's script makes; answers the scripts the bridge ran back on the page. */
    private fun call(page: BaseWebWebActivity, action: String, params: String = "{}"): String {
        val web = page.browserFragment.webView
        val before = web.evaluatedScripts.size
        web.callJsBridge("hybrid://AHJSBridge:1/$action?$params")
        shadowOf(Looper.getMainLooper()).idle()
        return web.evaluatedScripts.drop(before).joinToString("\n")
    }

    @Test
    fun eachRouteLoadsItsPageOfTheWebSite() {
        val pages = listOf("/main/aichat" to "assist", "/article/guideline" to "summary", "/article/literature" to "summary",
            "/disease/detail" to "diseasedetail", "/medicine/detail" to "drugdetail", "/material/detail" to "substancedetail",
            "/material/outline" to "druglist", "/article/csco" to "reader", "/main/settleIn" to "physiciancertification",
            "/unified/web" to "page/notice")
        for ((route, path) in pages) {
            val page = open(route, "docId" to "doc-1", "webViewUrl" to "page/notice")
            val url = page.browserFragment.webView.loadedUrls.last()
            assertTrue("$route: $url", url.startsWith(AppGlobals.webBaseUrl + path + "?"))
            assertTrue("$route: $url", url.contains("docId=doc-1"))
        }
    }

    @Test
    fun theBridgeAnswersThePagesCalls() {
        Login.login(true)
        shadowOf(Looper.getMainLooper()).idle()
        val page = open("/unified/web", "webViewUrl" to "page/notice")
        assertTrue(call(page, "getLoginState").contains("\"isLogined\":\"1\""))
        assertTrue(call(page, "getStatusBarHeight").contains("naviBarHeight"))

        call(page, "copyToClipboard", "{\"text\":\"高血压\"}")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("高血压", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(call(page, "readClipboard").contains("高血压"))

        call(page, "openBrowser", "{\"url\":\"https://example.org/a\"}")
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/a", opened.dataString)

        // a save without the document's id is refused
        assertTrue(call(page, "saveToKnowledge", "{\"saveType\":\"2\"}").contains("params error"))
    }
}
