/*
 * Exercises voice input on the input sheet with synthetic touch events and, in the second test, a
 * fake microphone fed from a WAV resource. Holding the voice button past the long-press time shows
 * the overlay; sliding up before release cancels, and a plain release sends. A held recording is
 * transcribed into the input field and uploaded as a WAV once the question is sent. The last test
 * stops the recognition manager at varying moments during its start and checks that it is left not
 * recording.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.asr.AsrEngine
import com.briretec.llm.assistant.main.asr.VolcengineAsrManager
import com.briretec.server.FileStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class InputSheetVoiceTest : InputSheetTestBase() {
    @Test
    fun holdToTalkSlideUpCancelsAndPlainReleaseSends() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val voice = find<View>(R.id.iv_voice)
        // press holds the button for a simulated second, optionally drags 2000 px up, then
        // releases; the overlay must be attached while held and detached afterwards.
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
        // Wraps the sheet's own handlers so each outcome is recorded and the original action still
        // runs.
        overlay.onSend = { outcomes += "send"; send?.invoke() }
        overlay.onCancel = { outcomes += "cancel"; cancel?.invoke() }

        press(moveUp = true)
        // After a cancel, the sheet's voice-send flag is false.
        assertFalse(sheet.isSendVoice)
        press(moveUp = false)
        assertEquals(listOf("cancel", "send"), outcomes)
    }

    @Test
    fun speechHeldPastItsEndKeepsItsTextWhenTheFingerLiftsAndItsRecordingGoesWithTheQuestion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears a known recording, then silence, frame by frame in real time as a device's does
        val wav = javaClass.classLoader!!.getResourceAsStream("speech/blood_pressure.wav")!!.readBytes()
        // Skips the 44-byte WAV header to leave the raw samples; the upload is compared after the
        // same offset.
        val pcm = wav.copyOfRange(44, wav.size)
        val heard = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // heard counts the bytes handed out; past the end of pcm, each read pauses 40 ms
                // and returns zeroed silence, so reads keep roughly to real time.
                val at = heard.getAndAdd(size)
                data.fill(0, offset, offset + size)
                if (at < pcm.size) System.arraycopy(pcm, at, data, offset, minOf(size, pcm.size - at)) else Thread.sleep(40)
                return size
            }
        })
        try {
            val voice = find<View>(R.id.iv_voice)
            val t = SystemClock.uptimeMillis()
            voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            idle(1000)
            // the speech has ended while the finger is still held
            waitFor { heard.get() > pcm.size + 10 * 1280 }
            voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10f, 10f, 0))
            val input = find<EditText>(R.id.et_input_float)
            waitFor { input.text.isNotEmpty() }
            assertEquals("高血压患者怎么做家庭血压监测", input.text.toString())
            // sent: the question names its recording, which the server then holds as a 16 kHz mono WAV of what was heard
            find<View>(R.id.iv_send).performClick()
            val key = sent.single().recordings.single()
            waitFor { FileStore.get("briretec-llm", key) != null }
            val uploaded = FileStore.get("briretec-llm", key)!!
            assertEquals("RIFF", String(uploaded, 0, 4))
            // Bytes 24 to 27 of a WAV header hold the sample rate, little-endian.
            assertEquals(16000, ByteBuffer.wrap(uploaded, 24, 4).order(ByteOrder.LITTLE_ENDIAN).int)
            // The uploaded samples after the header begin with exactly the recorded speech.
            assertArrayEquals(pcm, uploaded.copyOfRange(44, 44 + pcm.size))
        } finally {
            ShadowAudioRecord.clearSource()
        }
    }

    @Test
    fun aPressEndedOrAScreenClosedWhileTheEngineStartsLeavesNothingRecording() {
        val quiet = object : AsrEngine.Callback {
            override fun onStateChanged(isRecording: Boolean) {}
            override fun onResult(text: String, isEnd: Boolean) {}
            override fun onError(code: Int, message: String) {}
        }
        // This first instance is allowed to reach recording before it is released, so the 60
        // rounds below begin only after that first start has completed.
        VolcengineAsrManager().run { start(quiet); waitFor { isRecording() }; release() } // the speech token, fetched once
        repeat(60) { i ->
            val asr = VolcengineAsrManager()
            asr.start(quiet)
            val until = System.nanoTime() + i * 50_000L // 0 to 3 ms on: the engine is being built on its IO thread
            while (System.nanoTime() < until) Thread.onSpinWait()
            // Even rounds release and odd rounds stop without sending, covering both ways a start
            // can be ended early.
            if (i % 2 == 0) asr.release() else asr.stop(false)
            // 30 ms gives the start's background work time to finish before recording is checked.
            Thread.sleep(30)
            assertFalse("start $i", asr.isRecording())
            // Each instance is released at the end, whether it was stopped or already released.
            asr.release()
        }
    }
}
