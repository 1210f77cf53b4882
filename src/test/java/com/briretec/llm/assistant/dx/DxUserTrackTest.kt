/*
 * Checks that DxUserTrackImpl, installed as the DX user-track bridge, splits a semicolon-separated
 * key=value click string into a UT hit. It maps pageName, arg1 and spm to the tracker's fields and
 * passes other keys through as they are. A click string without arg1 is not sent.
 */
package com.briretec.llm.assistant.dx

import com.briretec.dinamicX.utils.DXUserTrackUtil
import com.ut.mini.UTAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A card's click track string goes through the app's DX user-track bridge to UT. */
@RunWith(RobolectricTestRunner::class)
class DxUserTrackTest {
    @Test
    fun aCardClickIsSentWithItsPageArgsAndExtrasAndOneWithoutArg1IsDropped() {
        DXUserTrackUtil.setUserTrackImpl(DxUserTrackImpl())
        // The default tracker's sent list grows with each hit, so the newest hit is its last
        // element.
        val sent = UTAnalytics.getInstance().defaultTracker.sent

        DXUserTrackUtil.trackClick("spm=a2jk0e.home.card.clk;pageName=Page_Home;arg1=card_clk;docId=d1")
        val hit = sent.last()
        assertEquals("Page_Home", hit["_field_page"])
        assertEquals("card_clk", hit["_field_arg1"])
        assertEquals("a2jk0e.home.card.clk", hit["spm-cnt"])
        assertEquals("d1", hit["docId"])

        val count = sent.size
        DXUserTrackUtil.trackClick("spm=a2jk0e.home.card.clk;pageName=Page_Home;docId=d1")
        // An unchanged count shows that no hit was sent.
        assertEquals(count, sent.size)
    }
}
