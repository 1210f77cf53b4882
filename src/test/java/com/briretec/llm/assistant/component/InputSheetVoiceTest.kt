package com.briretec.llm.assistant.component

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.briretec.llm.assistant.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InputSheetVoiceTest : InputSheetTestBase() {
    @Test
    fun holdToTalkSlideUpCancelsAndPlainReleaseSends() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val voice = find<View>(R.id.iv_voice)
        fun press(moveUp: Boolean) {
            val t = SystemClock.uptimeMillis()
            voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            idle(1000) // past the long-press timeout: the overlay opens
            assertNotNull(sheet.voiceOverlay.parent)
            if (moveUp) voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 10f, -2000f, 0))
            voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10f, if (moveUp) -2000f else 10f, 0))
            idle(100)
            assertNull(sheet.voiceOverlay.parent)
        }

        // what the sheet does on each outcome (SendVoiceAction / CancelVoiceAction), noted as it runs
        val outcomes = mutableListOf<String>()
        val overlay = sheet.voiceOverlay
        val send = overlay.onSend
        val cancel = overlay.onCancel
        overlay.onSend = { outcomes += "send"; send?.invoke() }
        overlay.onCancel = { outcomes += "cancel"; cancel?.invoke() }

        press(moveUp = true)
        assertFalse(sheet.isSendVoice)
        press(moveUp = false)
        assertEquals(listOf("cancel", "send"), outcomes)
    }
}
