/*
 * Checks the input sheet's send rules. Whitespace-only text hides the send button, and a click
 * then shows a toast without sending. Typed text is sent trimmed, as text rather than voice, and
 * the sheet closes.
 */
package com.briretec.llm.assistant.component

import android.view.View
import android.widget.EditText
import com.briretec.llm.assistant.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InputSheetSendTest : InputSheetTestBase() {
    @Test
    fun blankQuestionIsRefusedTypedOneIsSentAndTheSheetCloses() {
        val input = find<EditText>(R.id.et_input_float)
        val send = find<View>(R.id.iv_send)
        input.setText("   ")
        assertEquals(View.GONE, send.visibility)
        send.performClick()
        idle(100)
        assertTrue(sent.isEmpty())
        assertEquals("不能发送空白内容", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.dialog!!.isShowing)
        Thread.sleep(600) // the send button takes one click per 500 ms

        input.setText("  头痛怎么办 ")
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        idle(100)
        // Leading and trailing spaces are trimmed before sending.
        assertEquals("头痛怎么办", sent.single().text)
        assertFalse(sent.single().voice)
        // A null dialog means the fragment was dismissed once the question was sent.
        assertNull(sheet.dialog)
    }
}
