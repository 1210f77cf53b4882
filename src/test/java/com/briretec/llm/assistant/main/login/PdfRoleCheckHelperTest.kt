/*
 * Checks that PdfRoleCheckHelper.checkRole keeps a document closed for a signed-in doctor who is
 * not yet authenticated, and lets it open once the user record's authState is 2. Each call reports
 * through its first callback that the check was answered, and through the trailing lambda that the
 * document may open. The test counts the answers so it knows when each check has finished. On the
 * first call it expects a BaseDialog with the authentication prompt instead of an open.
 */
package com.briretec.llm.assistant.main.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.server.ServerData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class PdfRoleCheckHelperTest {

    /**
     * Unlike the waits in other tests, this one does not assert on timeout; the assertions that
     * follow fail instead.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theOriginalOpensOnlyForAnAuthenticatedDoctor() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var answered = 0
        var opened = false
        PdfRoleCheckHelper.checkRole("doc-1", "PAPER", { answered++ }) { opened = true }
        waitFor { answered == 1 }
        // Idles once more after the answer so that the dialog fragment is committed before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(opened)
        val dialog = activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
        val view = dialog.requireView()
        assertEquals("温馨提示", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("立即认证", view.findViewById<TextView>(R.id.tv_sure).text.toString())
        view.findViewById<View>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // once the doctor is authenticated the same check lets the document open
        synchronized(ServerData.user()) { ServerData.user().put("authState", 2) }
        // The shared server user record was changed in place under its own lock, so this second
        // check reads authState 2 and calls the open lambda.
        PdfRoleCheckHelper.checkRole("doc-1", "PAPER", { answered++ }) { opened = true }
        waitFor { answered == 2 }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(opened)
    }
}
