/*
 * Queues three toast notices on the server: one valid, one whose expireAt lies a second in the
 * past, and one that is not JSON. It then opens the notice channel and idles the main looper until
 * no notice is unread. Every notice must be consumed, yet only the valid one may appear as a
 * toast.
 */
package com.briretec.llm.assistant.main.notice

import android.os.Looper
import com.briretec.inspect.push.PushManager
import com.briretec.server.ClientApis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoticeManagerTest {

    @Test
    fun theServersToastNoticesShowAndExpiredOrBrokenOnesAreDropped() {
        val past = System.currentTimeMillis() - 1000
        ClientApis.postNotice("AIC_DOCTOR", "AIC_DOCTOR", "toast", """{"content":"会员已开通"}""")
        ClientApis.postNotice("AIC_DOCTOR", "AIC_DOCTOR", "toast", """{"content":"已过期","expireAt":$past}""")
        ClientApis.postNotice("AIC_DOCTOR", "AIC_DOCTOR", "toast", "not json")
        // the notice channel as the push boot task opens it
        PushManager.initNotice()
        val end = System.currentTimeMillis() + 5000
        while (ClientApis.unreadIds().isNotEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle runs a toast posted by the last notice handled before the loop ended.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ClientApis.unreadIds().isEmpty())
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("会员已开通", ShadowToast.getTextOfLatestToast())
    }
}
