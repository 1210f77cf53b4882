/*
 * Exercises AsrFileDemoActivity by feeding it files through the picker. pick clicks the select
 * button, checks that an ACTION_OPEN_DOCUMENT request was started for a result, and answers it
 * with a file URI. The activity then reports its progress in asr_status_text using its own string
 * resources. A real WAV from the test resources must reach ready, and after start, completed with
 * the expected text. An empty file and a non-audio .mp3 must each stop with their own error reason
 * and leave start disabled.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class AsrFileDemoActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Drains the looper and sleeps 10 ms until [condition] holds, giving up silently after 15
     * seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The demo's "select file" opens the system picker; the picker hands back [file]. */
    private fun pick(activity: AsrFileDemoActivity, file: File) {
        activity.findViewById<View>(R.id.asr_select_file_button).performClick()
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** What the app's start does before any screen opens. */
    @Before
    fun startApp() {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
    }

    @Test
    fun aRecordingIsRecognisedIntoItsText() {
        SignIn.asTheDoctor()
        val activity = Robolectric.buildActivity(AsrFileDemoActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.asr_status_text)
        val wav = folder.newFile("blood_pressure.wav")
        // Copies the recording out of the test classpath into a real file, since the picker result
        // must point at a file on disk.
        javaClass.classLoader!!.getResourceAsStream("speech/blood_pressure.wav")!!.use { wav.writeBytes(it.readBytes()) }
        // Selects the engine bound to asr_engine_fun before the file is picked.
        activity.findViewById<View>(R.id.asr_engine_fun).performClick()

        pick(activity, wav)
        // Start is clicked only once the status reads ready.
        waitFor { status.text.toString() == activity.getString(R.string.asr_file_demo_status_ready) }
        activity.findViewById<View>(R.id.asr_start_button).performClick()
        waitFor { status.text.toString() == activity.getString(R.string.asr_file_demo_status_completed) }
        assertEquals(activity.getString(R.string.asr_file_demo_status_completed), status.text.toString())
        val result = activity.findViewById<TextView>(R.id.asr_result_text).text.toString()
        assertTrue(result, result.contains("高血压患者怎么做家庭血压监测"))
    }

    @Test
    fun anEmptyOrForeignFileIsRefusedWithItsReason() {
        val activity = Robolectric.buildActivity(AsrFileDemoActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.asr_status_text)

        pick(activity, folder.newFile("empty.wav"))
        // Waits until the status leaves the preparing text, whatever it turns into, then checks
        // that it is the error carrying the empty-file reason.
        waitFor { status.text.toString() != activity.getString(R.string.asr_file_demo_status_preparing) }
        assertEquals(activity.getString(R.string.asr_file_demo_status_error, "音频文件为空"), status.text.toString())

        // the select button takes one click per half second
        Thread.sleep(600)
        // Both the wall clock and the paused looper's clock are moved 600 ms on, past the
        // half-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // A .mp3 name with text content must be refused with the supported-formats reason.
        pick(activity, folder.newFile("notes.mp3").apply { writeText("not audio") })
        waitFor { status.text.toString() != activity.getString(R.string.asr_file_demo_status_preparing) }
        assertEquals(activity.getString(R.string.asr_file_demo_status_error, "仅支持 WAV、PCM 或 RAW 文件"),
            status.text.toString())
        // After a refused file the start button must stay disabled.
        assertFalse(activity.findViewById<View>(R.id.asr_start_button).isEnabled)
    }
}
