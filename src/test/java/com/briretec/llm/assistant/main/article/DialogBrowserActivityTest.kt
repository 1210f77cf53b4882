/*
 * Robolectric test of the web sheet. The router sends a link carrying in_dialog=1 to
 * DialogBrowserActivity, and the test checks that its web view loads the page. It then checks that
 * the page title is copied into the sheet's title line, and that both the close button and a tap
 * on the backdrop finish the sheet.
 */
package com.briretec.llm.assistant.main.article

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.main.R
import com.briretec.router.core.AHRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** `/unified/web_dialog`: a web link marked `in_dialog=1` opens as a sheet over the page, titled as the page, which its close button and its backdrop close. */
@RunWith(RobolectricTestRunner::class)
class DialogBrowserActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aLinkMarkedInDialogOpensItsPageInASheetThatCloses() {
        // ARouter and the app's router task are both set up before AHRouter.open routes anything.
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        val from = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A plain AppCompatActivity stands as the page the link is opened from.
        AHRouter.open(from, "https://m.example.org/notice?id=7&in_dialog=1")
        shadowOf(Looper.getMainLooper()).idle()
        // The router's start is read from the application shadow, then used to build the sheet.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DialogBrowserActivity::class.java.name, intent.component!!.className)

        val sheet = Robolectric.buildActivity(DialogBrowserActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires that exactly one URL was loaded.
        val loaded = sheet.browserFragment.webView.loadedUrls.single()
        // Only the prefix and the id parameter are checked, so the query may be rearranged or gain
        // parameters.
        assertTrue(loaded, loaded.startsWith("https://m.example.org/notice?") && loaded.contains("id=7"))
        // the page's title stands in the sheet's own title line
        val web = sheet.browserFragment.webView
        // Calls the title callback directly, as the web engine would on receiving a title.
        web.webChromeClient.onReceivedTitle(web, "用药须知")
        assertEquals("用药须知", sheet.findViewById<TextView>(R.id.dialog_web_page_title).text.toString())

        sheet.findViewById<View>(R.id.dialog_web_page_close).performClick()
        assertTrue(sheet.isFinishing)
        // it slides down, as it slid in
        assertEquals(R.anim.dialog_bottom_exit, shadowOf(sheet).pendingTransitionExitAnimationResourceId)

        // A second sheet built from the same intent checks closing by the backdrop.
        val again = Robolectric.buildActivity(DialogBrowserActivity::class.java, intent).setup().get()
        again.findViewById<View>(R.id.dialog_web_page_container).performClick()
        assertTrue(again.isFinishing)
    }
}
