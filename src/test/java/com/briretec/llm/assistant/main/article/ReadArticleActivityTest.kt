/*
 * Drives the paper reader through the app's routing. A test initialises AppGlobals, ARouter and
 * ARouterTask, signs in as the doctor, and opens a reader link from a bare AppCompatActivity
 * through AHRouter. It then builds whichever activity the router started, from the application's
 * next started intent. The native reader is checked through HealthPDFView's page count, the bottom
 * bar, the outline dialog and the folder dialog. With Orange's enable_h5_reader on, the same link
 * must reach ReadArticleH5Activity, whose BrowserFragment web view records the loaded URL and
 * takes a bridge call. Main-looper work runs only when a test idles the looper, so tests idle it
 * explicitly or poll with waitFor.
 */
package com.briretec.llm.assistant.main.article

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.views.HealthPDFView
import com.briretec.server.AppServer
import com.briretec.router.core.AHRouter
import com.taobao.orange.OrangeConfig
import com.uc.alijkwebview.taobao.webview.BrowserFragment
import com.taobao.mobile.dipei.login.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReadArticleActivityTest {

    /**
     * Polls [condition] for up to 30 seconds of wall-clock time, draining the paused main looper
     * before each 10 ms sleep so that results posted from background work are delivered; on
     * timeout it returns silently and leaves the next assertion to report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Collects the text of every TextView under [v], depth first in child order, skipping any
     * child that is not VISIBLE together with its whole subtree; the visibility of [v] itself is
     * not checked.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) {
        (0 until v.childCount).filter { v.getChildAt(it).visibility == View.VISIBLE }.flatMap { texts(v.getChildAt(it)) }
    } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Returns the first TextView, depth first, whose text equals [text] exactly, or null; unlike
     * texts it ignores visibility.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /** Taps the control that shows the text. */
    private fun tap(root: View, text: String) {
        // The double bang makes a text that is not on screen fail the test here.
        var view = find(root, text)!!
        // Climbs from the label to the nearest ancestor that has a click listener, because a bar
        // or row may carry the listener on a container rather than on the text; if no view has
        // one, the cast fails once the climb passes the top of the view tree.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Opens a paper's reader link, as the knowledge base and home open it. */
    private fun openReader(docId: String): ReadArticleActivity {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        // Runs whatever the sign-in posted to the main looper before the link is opened.
        shadowOf(Looper.getMainLooper()).idle()
        // This activity serves only as the context the link is opened from.
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AHRouter.open(from, "alidoctor://page.alidoctor/article/read?docId=$docId&type=PAPER")
        shadowOf(Looper.getMainLooper()).idle()
        // The router only starts an intent, so the test takes that intent from the application's
        // shadow, which removes it from the queue, and builds the reader from it; setup drives
        // create, start and resume.
        return Robolectric.buildActivity(ReadArticleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** The reader downloads the paper from the file store and shows its pages, its buttons and, from "目录", its outline. */
    @Test
    fun aPaperOpensInTheNativeReaderWithAllItsPages() {
        val activity = openReader("doc-1")
        // A lambda rather than a value, so findViewById is called again on each poll while the
        // view may still be absent.
        val pdfView = { activity.findViewById<HealthPDFView?>(R.id.pdf_view) }
        // Elvis binds tighter than the comparison, so this reads (pageCount ?: 0) > 0 and keeps
        // waiting while the view is missing or has no pages yet.
        waitFor { pdfView()?.pageCount ?: 0 > 0 }

        assertEquals(View.VISIBLE, pdfView()!!.visibility)
        assertEquals(4, pdfView()!!.pageCount)
        // bottom bar: catalogue (the paper has an outline) and download original
        val bottomBar = activity.findViewById<ViewGroup>(R.id.read_article_bottom_bar)
        // The bar's buttons are added after loading, so they are awaited before their labels are
        // read.
        waitFor { bottomBar.childCount > 0 }
        // Passing texts(bottomBar) as the message shows everything the bar held when a label is
        // missing.
        assertTrue(texts(bottomBar).toString(), texts(bottomBar).containsAll(listOf("目录", "获取原文")))
        tap(bottomBar, "目录")
        // The dialog's content is read only once ShadowDialog's latest dialog reports it is
        // showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("高血压患者家庭血压监测的依从性研究"))
    }

    /** "收藏" in the reader's bar, then "加入" into a knowledge base: the bar shows the paper saved. */
    @Test
    fun aPaperSavedIntoAKnowledgeBaseShowsSaved() {
        val activity = openReader("doc-1")
        // The folder is created through AppServer before the dialog opens, so the dialog's list
        // holds the folder name tapped below.
        AppServer.call("mtop.briretec.doctor.llm.user.knowledge.folder.create", "1.0", "{\"folderName\":\"阅读库\"}")
        val screen = activity.window.decorView
        waitFor { "收藏" in texts(screen) }
        tap(screen, "收藏")
        // Waits for the dialog's tv_confirm view to be shown, which marks the dialog as ready to
        // use.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_confirm)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        val folders = dialog.findViewById<RecyclerView>(R.id.rv_folder_list)
        // A RecyclerView creates no rows until it is measured and laid out; sizing it at 1080 wide
        // and at most 1920 high gives find rows to reach.
        folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        folders.layout(0, 0, 1080, 1920)
        tap(folders, "阅读库")
        tap(dialog.window!!.decorView, "加入")
        // The test passes once "已收藏" appears anywhere on the reader's screen.
        waitFor { "已收藏" in texts(screen) }
        assertTrue(texts(screen).toString(), "已收藏" in texts(screen))
    }

    /** With the H5 reader switched on (orange `enable_h5_reader`), a reader link opens `/article/readDowngrade`. */
    @Test
    fun withTheH5ReaderOnAReaderLinkOpensTheWebReaderOfTheDocument() {
        // Repeats openReader's setup step by step so the Orange flag can be set after sign-in and
        // before the link is opened.
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        // Sets enable_h5_reader to "true" in the briretec_aichat_main namespace before routing, so
        // the router's choice of activity sees the flag.
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main", mapOf("enable_h5_reader" to "true"))
        shadowOf(Looper.getMainLooper()).idle()
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AHRouter.open(from, "alidoctor://page.alidoctor/article/read?docId=doc-1&type=PAPER")
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        // This check reads only the class the router chose; the same intent is then used to build
        // that activity.
        assertEquals(ReadArticleH5Activity::class.java.name, intent.component!!.className)

        val reader = Robolectric.buildActivity(ReadArticleH5Activity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the read_article_native container holds anything other than a
        // BrowserFragment.
        val web = (reader.supportFragmentManager.findFragmentById(R.id.read_article_native) as BrowserFragment).webView
        // single() also asserts that exactly one URL was loaded.
        val loaded = web.loadedUrls.single()
        // The page must be webBaseUrl + "readoriginal?" and must carry docId=doc-1 in its query.
        assertTrue(loaded, loaded.startsWith(AppGlobals.webBaseUrl + "readoriginal?") && loaded.contains("docId=doc-1"))
        // the page shows its page number through its own bridge
        web.callJsBridge("hybrid://AHReadJSBridge:1/showPageNo?{\"text\":\"2/4\"}")
        shadowOf(Looper.getMainLooper()).idle()
        // The text passed to showPageNo must appear in tv_page_num once the looper has run.
        assertEquals("2/4", reader.findViewById<TextView>(R.id.tv_page_num).text.toString())
    }
}
