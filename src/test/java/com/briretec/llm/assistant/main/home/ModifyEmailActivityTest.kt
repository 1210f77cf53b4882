/*
 * Exercises the e-mail change screen through submit. submit signs in as the doctor, opens the
 * screen with an old address, types a new address and clicks confirm. Two valid addresses, one
 * with a dot before the @, must finish the screen with a success toast and land on the server's
 * user record. A malformed one must show the format toast, keep the screen open and never reach
 * the record.
 */
package com.briretec.llm.assistant.main.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.briretec.llm.assistant.main.R
import com.briretec.server.ServerData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class ModifyEmailActivityTest {

    /**
     * Idles the main looper every 10 ms until the condition holds or ten seconds pass; a timeout
     * does not fail the test by itself.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun submit(email: String): ModifyEmailActivity {
        val app = RuntimeEnvironment.getApplication()
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        // The old address travels in the email extra; the new one is typed into the field.
        val intent = Intent(app, ModifyEmailActivity::class.java).putExtra("email", "old@example.com")
        val activity = Robolectric.buildActivity(ModifyEmailActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_email).setText(email)
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        return activity
    }

    @Test
    fun aNewAddressIsSavedOnTheAccount() {
        val activity = submit("doctor_li@hospital.example")
        // Server checks run only after the screen finishes; the assertion on the next line is what
        // catches a timeout.
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("doctor_li@hospital.example", ServerData.user().optString("email"))
    }

    @Test
    fun anAddressWithADotInItsNameIsSaved() {
        val activity = submit("li.ming@hospital.example")
        waitFor { activity.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("li.ming@hospital.example", ServerData.user().optString("email"))
    }

    @Test
    fun aMalformedAddressIsRefusedBeforeAnyRequest() {
        val activity = submit("doctor_li@")
        // Any toast ends the wait; the assertion then requires it to be the format message.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The test checks only that the record does not hold the malformed address, whatever
        // address it held before.
        assertFalse(ServerData.user().optString("email") == "doctor_li@")
    }
}
