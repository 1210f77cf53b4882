/*
 * Drives a folder item's actions against the server and, in one test, a local reader server. Each
 * test first gets the @Before setup. Most tests then build a folder holding one document through
 * api and call openAndPick to tap the item's more icon, choose a menu row, and wait for that
 * action's dialog. Results are read back from the server: sent mails filtered by address, and
 * whether a folder's content list still holds a document. The last test instead routes to an
 * article page and triggers the send-to-PC bridge call.
 */
package com.briretec.llm.assistant.main.knowledge

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.BaseWebWebActivity
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.server.AppServer
import com.briretec.server.ServerData
import com.dramelor.server.ReaderServer
import com.taobao.login4android.Login
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** A folder item's actions (its "more" menu on `/knowledge/folder`): the original by e-mail, move to another
 *  knowledge base; and sending a page's document to the PC site. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeItemActionsTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        AppGlobals.initialize(app, false)
        // The router is set up for every test, since menu actions and the article route go through
        // it.
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Prefixes the API name, calls version 1.0 and returns the reply's data object; a reply
     * without data throws JSONException.
     */
    private fun api(name: String, data: String) =
        JSONObject(AppServer.call("mtop.briretec.doctor.llm.$name", "1.0", data)).getJSONObject("data")

    /**
     * Creates a folder, saves one document of the given type into it, and returns the new folder
     * id.
     */
    private fun folderWith(name: String, docId: String, type: String): String {
        val folder = api("user.knowledge.folder.create", "{\"folderName\":\"$name\"}").getString("folderId")
        api("user.knowledge.save.v1", "{\"docId\":\"$docId\",\"type\":\"$type\",\"folderIds\":[\"$folder\"]}")
        return folder
    }

    /**
     * Fails the test with the given description once 30 seconds pass. idleFor advances the looper
     * clock by 50 ms, so delayed posts run as well.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Measures a RecyclerView at exactly 1080 wide and at most 1920 tall, then lays it out so its
     * rows become children. Other views pass through unchanged.
     */
    private fun <T : View> laidOut(v: T): T {
        if (v is RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            v.layout(0, 0, 1080, 1920)
        }
        return v
    }

    /**
     * Gathers the text of every TextView beneath the view, laying out each group it visits; only
     * RecyclerViews are affected by the layout.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) {
        (0 until laidOut(v).childCount).flatMap { texts(v.getChildAt(it)) }
    } else listOfNotNull((v as? TextView)?.text?.toString())

    /** Clicks the row of a list that shows the text. */
    private fun clickRow(list: RecyclerView, text: String) {
        laidOut(list)
        // first throws NoSuchElementException when no laid-out row shows exactly that text after
        // trimming.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { it.trim() == text } }
        row.performClick()
    }

    /** Opens the folder page, waits for the folder's item and picks an action from its "more" menu. */
    private fun openAndPick(folderId: String, action: String, dialogView: Int): KnowledgeFolderActivity {
        val intent = Intent(app, KnowledgeFolderActivity::class.java).putExtra("folderId", folderId).putExtra("title", "k")
        val activity = Robolectric.buildActivity(KnowledgeFolderActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows appear only after the items load and the list is laid out again.
        until("the folder's item") { laidOut(list).childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        // The more menu is a popup window; its rv_list holds the action rows matched by text.
        until("the menu") { shadowOf(app).latestPopupWindow?.isShowing == true }
        clickRow(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rv_list), action)
        // The wait ends only on a dialog that holds the expected view, so a different dialog shown
        // first does not end it.
        until("the action's dialog") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(dialogView) != null } == true }
        return activity
    }

    private fun emailDialog(folderName: String): Dialog {
        // Each test passes its own folder name, so each gets a fresh folder holding the guide
        // document gl-1.
        openAndPick(folderWith(folderName, "gl-1", "GUIDE_BOOK"), "获取原文", R.id.edt_email)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Rows of the sentMails table whose email equals the address exactly.
     */
    private fun mailsTo(address: String) = ServerData.table("sentMails").let { t ->
        (0 until t.length()).map { t.getJSONObject(it) }.filter { it.optString("email") == address }
    }

    @Test
    fun theOriginalIsSentToTheAddressEntered() {
        val dialog = emailDialog("指南邮件")
        dialog.findViewById<EditText>(R.id.edt_email).setText("lin@hospital.example")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        until("the server's answer") { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // Exactly one mail reached the address, carrying gl-1, and the dialog closed.
        assertEquals(listOf("gl-1"), mailsTo("lin@hospital.example").map { it.optString("docId") })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anAddressWithoutADomainStaysInTheDialog() {
        val dialog = emailDialog("指南邮件2")
        // the local user's own address has no dot after the @
        dialog.findViewById<EditText>(R.id.edt_email).setText("doctor@localhost")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The address is refused with the format toast; the dialog stays open and no mail is
        // recorded.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(mailsTo("doctor@localhost").isEmpty())
    }

    @Test
    fun whenTheServerRefusesTheReaderSdkSendsTheArticle() {
        // The reader server is stopped in finally whatever the outcome.
        val reader = ReaderServer.start()
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            AppGlobals.iniDramelor()
            val dialog = emailDialog("指南邮件3")
            // the session ends before the send: the app's server refuses, the article's own reader sends it
            Login.logout()
            dialog.findViewById<EditText>(R.id.edt_email).setText("wang@hospital.example")
            dialog.findViewById<View>(R.id.tv_send).performClick()
            until("the reader's answer") { ShadowToast.getTextOfLatestToast() == "发送成功" }
            // The reader recorded one mail as the address followed by 101, while the app server's
            // table recorded none.
            assertEquals(listOf("wang@hospital.example 101"), reader.mails.toList())
            assertTrue(mailsTo("wang@hospital.example").isEmpty())
        } finally {
            reader.stop()
        }
    }

    /**
     * Lists up to 50 items of the folder and reports whether any of them has the docId.
     */
    private fun folderHolds(folderId: String, docId: String) =
        api("user.knowledge.content.list", "{\"folderId\":\"$folderId\",\"pageSize\":50}").getJSONArray("result")
            .let { r -> (0 until r.length()).any { r.getJSONObject(it).optString("docId") == docId } }

    @Test
    fun aMovedItemLeavesTheFolderForTheChosenOne() {
        val target = api("user.knowledge.folder.create", "{\"folderName\":\"移入库\"}").getString("folderId")
        val source = folderWith("移出库", "doc-1", "PAPER")
        val activity = openAndPick(source, "移动到", R.id.tv_confirm)
        val dialog = ShadowDialog.getLatestDialog()
        // Picks the target row in the dialog's folder list before confirming.
        clickRow(dialog.findViewById(R.id.rv_folder_list), "移入库")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        until("the move") { ShadowToast.getTextOfLatestToast() == "已移动到：移入库" }
        assertTrue(folderHolds(target, "doc-1"))
        assertFalse(folderHolds(source, "doc-1"))
        // The page's content fragment must drop the moved item once it reloads, checked on its
        // adapter's items.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as KnowledgeContentListFragment
        until("the source folder's list reloaded") { fragment.adapter.items.none { it.docId == "doc-1" } }
    }

    @Test
    fun aMoveToAKnowledgeBaseDeletedMeanwhileIsRefused() {
        val target = api("user.knowledge.folder.create", "{\"folderName\":\"已删库\"}").getString("folderId")
        val source = folderWith("原库", "doc-2", "PAPER")
        openAndPick(source, "移动到", R.id.tv_confirm)
        val dialog = ShadowDialog.getLatestDialog()
        clickRow(dialog.findViewById(R.id.rv_folder_list), "已删库")
        // The target is deleted after it was chosen but before confirm, so the confirm meets a
        // folder that is gone.
        api("user.knowledge.folder.delete", "{\"folderId\":\"$target\"}")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        until("the refusal") { ShadowToast.getTextOfLatestToast() == "知识库不存在" }
        // After the refusal, the dialog stays open and the document stays in its source folder.
        assertTrue(dialog.isShowing)
        assertTrue(folderHolds(source, "doc-2"))
    }

    @Test
    fun aPageSendsItsDocumentToThePcAndShowsTheFolderItWasKeptIn() {
        // A bare Activity serves as the navigation origin, so the started intent can be read from
        // its shadow.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/article/literature").withString("docId", "doc-3").navigation(from)
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<BaseWebWebActivity>
        val page = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Calls the page's JS bridge with the document's id, type, title and link as a JSON query.
        page.browserFragment.webView.callJsBridge("hybrid://AHJSBridge:1/sendToPC?" +
            "{\"docId\":\"doc-3\",\"docType\":\"PAPER\",\"title\":\"社区获得性肺炎的经验性抗菌治疗\",\"link\":\"https://pc.example/d\"}")
        until("the send-to-PC sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("社区获得性肺炎的经验性抗菌治疗", sheet.findViewById<TextView>(R.id.tv_pdf_name).text.toString())

        // "去查看" opens the folder the server kept it in
        val tip = sheet.findViewById<TextView>(R.id.tv_doc_sub_tip)
        (tip.text as Spanned).getSpans(0, tip.text.length, ClickableSpan::class.java).last().onClick(tip)
        // Idling lets the span's click start the folder page.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(KnowledgeFolderActivity::class.java.name, opened.component!!.className)
        // The folder page opens with the sendToPc flag and the id of a folder that now holds
        // doc-3.
        assertEquals("sendToPc", opened.getStringExtra("folderFlag"))
        assertTrue(folderHolds(opened.getStringExtra("folderId")!!, "doc-3"))
    }
}
