/*
 * Opens the album picker for a single picture, taps the camera tile and checks that the album
 * activity is started. It then feeds a path into AlbumHelper as a finished capture and waits for
 * the picker's callback to hand it back with a null Uri. A second picker, dismissed without a
 * pick, must still call back, with an empty list; a null result would fail.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.briretec.llm.assistant.main.R
import com.taobao.alijk.album.controller.AlbumSwitchAcitivity
import com.taobao.selvodor.album.helper.AlbumHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The album picker as the personal centre opens it for a new avatar. */
@RunWith(RobolectricTestRunner::class)
class AlbumPickerDialogFragmentTest {
    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that window, so
     * delayed posts fire too.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun takenPictureIsHandedBackAndClosingWithoutOneGivesNothing() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        var result: List<Pair<String, Uri?>>? = null
        val picker = AlbumPickerDialogFragment.show(activity.supportFragmentManager, 1, true) { result = it }
        idle(500)
        picker.requireView().findViewById<View>(R.id.fl_camera).performClick()
        idle(100)
        assertEquals(AlbumSwitchAcitivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        AlbumHelper.getInstance().success(arrayOf("/sdcard/DCIM/IMG_1.jpg"))
        val end = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s of wall time, idling 50 ms of looper time per round.
        while (result == null && System.currentTimeMillis() < end) { idle(50); Thread.sleep(10) }
        assertEquals(listOf("/sdcard/DCIM/IMG_1.jpg" to null), result)

        result = null
        val again = AlbumPickerDialogFragment.show(activity.supportFragmentManager, 1, true) { result = it }
        idle(600)
        again.dismiss()
        idle(100)
        assertTrue(result!!.isEmpty())
    }
}
