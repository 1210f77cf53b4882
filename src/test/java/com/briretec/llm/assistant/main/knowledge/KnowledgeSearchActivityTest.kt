/*
 * Checks that a keyword search on the knowledge base lists only the saved documents whose title
 * contains the keyword. The test sets up app globals and the router, signs in, creates a folder
 * through AppServer and saves two documents into it. It then opens the search route, takes the
 * intent the router started and builds the activity from that intent. It types the keyword and
 * fires the IME search action. Finally it pumps the main looper until the expected title appears
 * among the texts on screen or 20 seconds pass.
 */
package com.briretec.llm.assistant.main.knowledge

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.router.core.AHRouter
import com.briretec.server.AppServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

/** The knowledge base's search page (`/knowledge/search`) finds, by title, what the user saved. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeSearchActivityTest {

    /**
     * Walks the tree depth-first and skips any view that is not shown, so a hidden view and all of
     * its children add nothing. A RecyclerView is measured and laid out at 1080x1920 before its
     * children are read, so that its rows exist as child views to read.
     */
    private fun texts(v: View): List<String> {
        if (!v.isShown) return emptyList()
        if (v is RecyclerView) {
            v.measure(0, 0)
            v.layout(0, 0, 1080, 1920)
        }
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.trim())
    }

    /**
     * Returns the first EditText in depth-first order, or null if the tree has none; the caller
     * asserts non-null with !!.
     */
    private fun editText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { editText(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aSearchListsTheSavedDocumentsWhoseTitleHoldsTheKeyword() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.initialize(app, false)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        // The folderId from the create response is what both saves below pass in folderIds, so
        // both documents end up in the same folder.
        val folder = JSONObject(AppServer.call("mtop.briretec.doctor.llm.user.knowledge.folder.create", "1.0",
            "{\"folderName\":\"心内\"}")).getJSONObject("data").getString("folderId")
        for (doc in listOf("doc-1", "doc-2")) {
            AppServer.call("mtop.briretec.doctor.llm.user.knowledge.save.v1", "1.0",
                "{\"docId\":\"$doc\",\"type\":\"PAPER\",\"folderIds\":[\"$folder\"]}")
        }
        AHRouter.open(app, "/knowledge/search", hashMapOf())
        shadowOf(Looper.getMainLooper()).idle()
        // The router starts the activity rather than returning it, so the started intent is taken
        // from the shadow application, its target is checked, and the activity is built from that
        // intent with whatever extras the route added.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(KnowledgeSearchActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(KnowledgeSearchActivity::class.java, intent).setup().visible().get()
        val input = editText(activity.window.decorView)!!
        input.setText("高血压")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val title = "高血压患者家庭血压监测的依从性研究"
        val end = System.currentTimeMillis() + 20000
        // Search results arrive asynchronously, so the loop idles the looper and sleeps 20 ms
        // until the title shows or the deadline passes; on a timeout the assertion below fails and
        // prints the collected texts.
        while (title !in texts(activity.window.decorView) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val texts = texts(activity.window.decorView)
        assertTrue(texts.toString(), title in texts)
        // The second saved document's title lacks the keyword, so it must not be among the
        // results.
        assertFalse(texts.toString(), "2 型糖尿病患者二甲双胍治疗的胃肠道反应" in texts)
    }
}
