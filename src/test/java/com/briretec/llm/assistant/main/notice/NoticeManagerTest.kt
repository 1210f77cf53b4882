package com.briretec.llm.assistant.main.notice

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoticeManagerTest {

    @Test
    fun toastNoticesShowAndExpiredOrBrokenOnesAreDropped() {
        // registered as PushManager.initNotice registers it
        NoticeManager.registerConsumer(ToastConsumer())
        val past = System.currentTimeMillis() - 1000
        NoticeManager.dispatch(
            "toast",
            listOf("""{"content":"会员已开通"}""", """{"content":"已过期","expireAt":$past}""", "not json", null)
        )
        NoticeManager.dispatch("unknownType", listOf("""{"content":"无人处理"}"""))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("会员已开通", ShadowToast.getTextOfLatestToast())
    }
}
