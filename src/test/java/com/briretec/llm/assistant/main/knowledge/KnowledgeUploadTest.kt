package com.briretec.llm.assistant.main.knowledge

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.download.PickedFolder
import com.briretec.router.core.AHRouter
import com.briretec.server.AppServer
import com.briretec.server.FileStore
import com.taobao.login4android.Login
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** A folder page (`/knowledge/folder`): a PDF picked from its upload card goes into the folder, and the server's
 *  fetch of each uploaded original is polled (KnowledgeStateQueryLooper) until it is done or failed. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())
    private val pdf = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog >>\nendobj\n%%EOF\n".toByteArray()

    @Before
    fun noUploadLeft() {
        KnowledgeUploadManager.cancelUpload()
    }

    private fun api(name: String, data: String) =
        JSONObject(AppServer.call("mtop.briretec.doctor.llm.$name", "1.0", data)).getJSONObject("data")

    /** The texts on screen under [v], hidden views left out. */
    private fun shown(v: View): List<String> {
        if (v is RecyclerView) {
            v.measure(0, 0)
            v.layout(0, 0, 1080, 1920)
        }
        if (v.visibility != View.VISIBLE) return emptyList()
        return if (v is ViewGroup) (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.trim())
    }

    private fun rows(activity: Activity) = shown(activity.findViewById(R.id.recyclerView))

    /** Runs the main looper until [done] (the server stand-in answers on its own threads). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            main.idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    /** Signs in, makes the folder [name] and opens its page by its route, as the knowledge base does. */
    private fun openFolder(name: String): Pair<String, KnowledgeFolderActivity> {
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        main.idle()
        val folder = api("user.knowledge.folder.create", "{\"folderName\":\"$name\"}").getString("folderId")
        AHRouter.open(app, "/knowledge/folder", hashMapOf("folderId" to folder, "title" to name))
        main.idle()
        val intent = shadowOf(app).nextStartedActivity
        return folder to Robolectric.buildActivity(KnowledgeFolderActivity::class.java, intent).setup().visible().get()
    }

    /** Answers the picker the page started with [name] from the system's document provider. */
    private fun answerPicker(activity: Activity, name: String, bytes: ByteArray) {
        val dir = File(app.filesDir, "picked")
        val tree = PickedFolder.install(dir)
        File(dir, name).writeBytes(bytes)
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("application/pdf", picker.type)
        val picked = Intent().setData(DocumentsContract.buildDocumentUri(tree.authority, name))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked)
    }

    @Test
    fun aPickedPdfIsUploadedIntoTheFolderShownAndOpened() {
        val (folder, activity) = openFolder("上传的指南")
        val statusText = activity.findViewById<TextView>(R.id.status_text)
        val page = KnowledgeUploadManager.listener!!
        val statesShown = mutableListOf<String>()
        KnowledgeUploadManager.bindListener(object : KnowledgeUploadManager.KnowledgeUploadListener {
            override fun onStatusChanged(status: KnowledgeUploadManager.UploadStatus) {
                page.onStatusChanged(status)
                statesShown += statusText.text.toString()
            }
        })
        activity.findViewById<View>(R.id.cl_idle).performClick()
        answerPicker(activity, "指南.pdf", pdf)
        waitFor("upload ends") { statesShown.lastOrNull() in listOf("上传成功", "上传失败") }

        // The card showed the upload running, then done; the server holds the file and lists it in the folder.
        assertEquals("PDF上传中...", statesShown.first())
        assertEquals("上传成功", statusText.text.toString())
        val docId = KnowledgeUploadManager.getUploadItem()!!.docId!!
        val listed = api("user.knowledge.content.list", "{\"folderId\":\"$folder\",\"pageNo\":1,\"pageSize\":10}").getJSONArray("result")
        assertEquals(docId, listed.getJSONObject(0).getString("docId"))
        waitFor("the list shows the upload") { rows(activity).any { it.startsWith("自上传") && it.endsWith("指南.pdf") } }
        // The page opens the new document in the reader.
        val reader = shadowOf(app).nextStartedActivity
        assertEquals(ReadArticleActivity::class.java.name, reader.component!!.className)
        assertEquals(docId, reader.getStringExtra("docId"))
    }

    @Test
    fun aFileThatIsNoPdfOrAnUploadWithoutSessionFailsAndOffersRetry() {
        val (_, activity) = openFolder("上传失败")
        activity.findViewById<View>(R.id.cl_idle).performClick()
        answerPicker(activity, "notes.txt", "plain text".toByteArray())
        main.idle()
        assertEquals("请选择PDF文件", ShadowToast.getTextOfLatestToast())
        assertEquals("上传失败", activity.findViewById<TextView>(R.id.status_text).text.toString())

        // Retry opens the picker again; the session has ended meanwhile, so the server gives no upload token.
        activity.findViewById<View>(R.id.retry_button).performClick()
        Login.logout()
        answerPicker(activity, "指南.pdf", pdf)
        waitFor("the upload is refused") { ShadowToast.getTextOfLatestToast() == "获取token失败" }
        assertEquals("上传失败", activity.findViewById<TextView>(R.id.status_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.retry_button).visibility)
    }

    @Test
    fun aFailedUploadAfterASuccessfulOneShowsNoSuccessMark() {
        val (_, activity) = openFolder("再次上传")
        val statusText = activity.findViewById<TextView>(R.id.status_text)
        activity.findViewById<View>(R.id.cl_idle).performClick()
        answerPicker(activity, "指南.pdf", pdf)
        waitFor("upload ends") { statusText.text.toString() == "上传成功" }
        // The card goes back to idle after its success delay; the next file picked is no PDF.
        main.idleFor(Duration.ofSeconds(3))
        activity.findViewById<View>(R.id.cl_idle).performClick()
        answerPicker(activity, "notes.txt", "plain text".toByteArray())
        main.idle()
        assertEquals("上传失败", statusText.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar_success).visibility)
    }

    @Test
    fun uploadsBeingFetchedArePolledUntilDoneOrFailed() {
        AppGlobals.initialize(app, false)
        SignIn.asTheDoctor()
        main.idle()
        val folder = api("user.knowledge.folder.create", "{\"folderName\":\"原文获取\"}").getString("folderId")
        FileStore.put("briretec-llm", "upload/pdf/good.pdf", pdf)
        FileStore.put("briretec-llm", "upload/pdf/broken.pdf", "not a pdf".toByteArray())
        for (name in listOf("good", "broken")) {
            api("user.article.analysis.save", "{\"ossKey\":\"upload/pdf/$name.pdf\",\"articleTitle\":\"$name.pdf\",\"folderId\":\"$folder\"}")
        }
        val intent = Intent(app, KnowledgeFolderActivity::class.java).putExtra("folderId", folder).putExtra("title", "原文获取")
        val activity = Robolectric.buildActivity(KnowledgeFolderActivity::class.java, intent).setup().visible().get()
        waitFor("both are being fetched") { rows(activity).count { it == "原文获取中" } == 2 }

        // The looper asks after its interval; the server then has fetched both: one is a PDF, one is not.
        main.idleFor(Duration.ofMillis(KnowledgeStateQueryLooper.LOOPER_INTERVAL))
        waitFor("the fetch states are shown") { "原文获取中" !in rows(activity) && "原文获取失败，点击重试" in rows(activity) }
        assertEquals(1, rows(activity).count { it == "原文获取失败，点击重试" })
    }
}
