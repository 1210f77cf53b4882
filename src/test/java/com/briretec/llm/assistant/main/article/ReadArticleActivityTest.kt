package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.views.HealthPDFView
import com.briretec.server.AppServer
import com.briretec.server.FileStore
import com.briretec.router.core.AHRouter
import com.taobao.orange.OrangeConfig
import com.uc.alijkwebview.taobao.webview.BrowserFragment
import com.uc.util.base.endecode.Md5Utils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class ReadArticleActivityTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The PDF file itself is fetched over HTTP, which cannot run here: the server's copy of the
     * paper is put where the reader keeps finished downloads, and the reader opens it from there.
     */
    @Test
    fun aPaperOpensInTheNativeReaderWithAllItsPages() {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val info = JSONObject(AppServer.call("mtop.briretec.doctor.llm.doc.info.query.v1", "1.0",
            "{\"docId\":\"doc-1\",\"docType\":\"PAPER\"}")).getJSONObject("data")
        val url = info.getString("fileDownloadUrl")
        val app = RuntimeEnvironment.getApplication()
        val dir = app.getExternalFilesDir("pdf") ?: app.filesDir
        dir.mkdirs()
        File(dir, Md5Utils.getMD5(url) + ".pdf").writeBytes(FileStore.read(url))

        val intent = Intent(app, ReadArticleActivity::class.java).putExtra("docId", "doc-1").putExtra("type", "PAPER")
        val activity = Robolectric.buildActivity(ReadArticleActivity::class.java, intent).setup().get()
        val pdfView = { activity.findViewById<HealthPDFView?>(R.id.pdf_view) }
        waitFor { pdfView()?.pageCount ?: 0 > 0 }

        assertEquals(View.VISIBLE, pdfView()!!.visibility)
        assertEquals(4, pdfView()!!.pageCount)
        assertEquals("高血压患者家庭血压监测的依从性研究", activity.viewModel.docInfo?.docTitle)
        // bottom bar: catalogue (the paper has an outline) and download original
        waitFor { activity.findViewById<android.view.ViewGroup>(R.id.read_article_bottom_bar).childCount > 0 }
        assertEquals(2, activity.findViewById<android.view.ViewGroup>(R.id.read_article_bottom_bar).childCount)
    }

    /** With the H5 reader switched on (orange `enable_h5_reader`), a reader link opens `/article/readDowngrade`. */
    @Test
    fun withTheH5ReaderOnAReaderLinkOpensTheWebReaderOfTheDocument() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main", mapOf("enable_h5_reader" to "true"))
        shadowOf(Looper.getMainLooper()).idle()
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AHRouter.open(from, "alidoctor://page.alidoctor/article/read?docId=doc-1&type=PAPER")
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ReadArticleH5Activity::class.java.name, intent.component!!.className)

        val reader = Robolectric.buildActivity(ReadArticleH5Activity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val web = (reader.supportFragmentManager.findFragmentById(R.id.read_article_native) as BrowserFragment).webView
        val loaded = web.loadedUrls.single()
        assertTrue(loaded, loaded.startsWith(AppGlobals.webBaseUrl + "readoriginal?") && loaded.contains("docId=doc-1"))
        // the page shows its page number through its own bridge
        web.callJsBridge("hybrid://AHReadJSBridge:1/showPageNo?{\"text\":\"2/4\"}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/4", reader.findViewById<TextView>(R.id.tv_page_num).text.toString())
    }
}
