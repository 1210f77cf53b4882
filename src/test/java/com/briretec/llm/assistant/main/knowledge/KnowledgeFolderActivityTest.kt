/*
 * Checks the folder page against the server. The first test creates a folder and saves a paper
 * into it with raw AppServer calls. It then opens the page with that folder id and polls the whole
 * view tree until the paper's title appears. The second test opens the page with a file URI and no
 * folder id. It expects the page to finish while the upload manager stays NotUploaded.
 */
package com.briretec.llm.assistant.main.knowledge

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.server.AppServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** A knowledge base's folder page (`/knowledge/folder`) lists what the user saved into it. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeFolderActivityTest {

    /**
     * Collects the text of every TextView beneath a view, depth first. RecyclerViews are laid out
     * on the way down, because their rows exist as children only after layout.
     */
    private fun texts(v: View): List<String> {
        if (v is RecyclerView) {
            v.measure(0, 0)
            v.layout(0, 0, 1080, 1920)
        }
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())
    }

    @Test
    fun aFolderListsTheDocumentSavedIntoIt() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        // The create reply carries the new id at data.folderId; the save call then files doc-1
        // under that folder.
        val folder = JSONObject(AppServer.call("mtop.briretec.doctor.llm.user.knowledge.folder.create", "1.0",
            "{\"folderName\":\"高血压\"}")).getJSONObject("data").getString("folderId")
        AppServer.call("mtop.briretec.doctor.llm.user.knowledge.save.v1", "1.0",
            "{\"docId\":\"doc-1\",\"type\":\"PAPER\",\"folderIds\":[\"$folder\"]}")

        val intent = Intent(app, KnowledgeFolderActivity::class.java).putExtra("folderId", folder).putExtra("title", "高血压")
        val activity = Robolectric.buildActivity(KnowledgeFolderActivity::class.java, intent).setup().get()
        // The title the page shows for doc-1 once its content list loads.
        val title = "高血压患者家庭血压监测的依从性研究"
        // A 20-second budget polled every 20 ms. If the title never appears, the assertion message
        // lists every text found.
        val end = System.currentTimeMillis() + 20000
        while (texts(activity.window.decorView).none { it.trim() == title } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(texts(activity.window.decorView).toString(), texts(activity.window.decorView).any { it.trim() == title })
    }

    @Test
    fun aPageOpenedWithoutAFolderClosesAndUploadsNoFileItWasHanded() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        // Any earlier upload is cancelled, so the status check starts from a known state.
        KnowledgeUploadManager.cancelUpload()
        val intent = Intent(app, KnowledgeFolderActivity::class.java).putExtra("fileUri", "content://picked/guide.pdf")
        val activity = Robolectric.buildActivity(KnowledgeFolderActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(KnowledgeUploadManager.UploadStatus.NotUploaded, KnowledgeUploadManager.getStatus())
    }
}
