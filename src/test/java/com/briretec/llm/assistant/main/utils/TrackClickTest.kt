/*
 * Sends one click through trackClick with no signed-in user, then reads the last hit the default
 * UT tracker recorded.
 */
package com.briretec.llm.assistant.main.utils

import com.taobao.mobile.dipei.login.LoginUtil
import com.ut.mini.UTAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackClickTest {
    @Test
    fun aClickIsSentWithItsSpmAndTheSignedOutUserAsEmpty() {
        LoginUtil().setWeedOut(null)
        trackClick("/BrireTecMall.ali_dr.pdf_readtranslation", "/BrireTecMall.ali_dr.task_clk", "a2jk0e.pdf.task.clk",
            mapOf("article_id" to "d1", "missing" to null))
        // The click must carry event id 2101 and user_id "", and the null-valued "missing" entry
        // must be dropped.
        val hit = UTAnalytics.getInstance().defaultTracker.sent.last()
        assertEquals("/BrireTecMall.ali_dr.pdf_readtranslation", hit["_field_page"])
        assertEquals("2101", hit["_field_event_id"])
        assertEquals("a2jk0e.pdf.task.clk", hit["spm-cnt"])
        assertEquals("d1", hit["article_id"])
        assertEquals("", hit["user_id"])
        assertEquals(false, hit.containsKey("missing"))
    }
}
