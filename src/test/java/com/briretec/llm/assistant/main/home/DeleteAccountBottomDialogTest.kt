/*
 * Robolectric tests for the account-deletion bottom sheet. A helper shows the sheet on a bare
 * AppCompatActivity, presses confirm and waits for the sheet to leave the fragment manager,
 * counting local broadcasts of the unregister-success action along the way. Signed in, exactly one
 * broadcast is expected; signed out, none, plus the failure toast.
 */
package com.briretec.llm.assistant.main.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.taobao.login4android.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class DeleteAccountBottomDialogTest {

    /**
     * Polls done() against a ten-second wall-clock deadline, draining the main looper and sleeping
     * 10 ms between checks; on timeout it returns quietly, so the caller's next assertion is what
     * fails.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Confirms the deletion in the sheet as the account page shows it; counts the app's "unregistered" broadcasts. */
    private fun confirmDeletion(): Int {
        // Captured by the receiver below and bumped once per broadcast; registering before the
        // sheet is shown keeps any broadcast sent during the flow from being missed.
        var unregistered = 0
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { unregistered++ }
        }, IntentFilter("com.taobao.selvodor.unregister.success"))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DeleteAccountBottomDialog(activity.supportFragmentManager).show()
        shadowOf(Looper.getMainLooper()).idle()
        // Found by BaseDialog's shared tag; the wait below uses the same lookup, where null means
        // the sheet was dismissed.
        val sheet = activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
        sheet.requireView().findViewById<View>(R.id.tv_send).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) == null }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG))
        return unregistered
    }

    @Test
    fun aSignedInUserDeletesTheAccount() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, confirmDeletion())
    }

    @Test
    fun withoutASessionTheServerRefusesTheDeletion() {
        Login.logout(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm still closes the sheet without a session, but no broadcast arrives.
        assertEquals(0, confirmDeletion())
        assertEquals("注销登录失败", ShadowToast.getTextOfLatestToast())
    }
}
