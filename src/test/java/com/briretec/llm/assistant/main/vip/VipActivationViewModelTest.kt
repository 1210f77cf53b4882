/*
 * Signs in and hands the activation view model a blank 800×500 bitmap, then follows its capture
 * state. The state must turn RECOGNIZING at once. After the cached image is uploaded and no code
 * is found, it must end in RECOGNITION_FAILED, with upload progress at 100 and the retry message
 * set.
 */
package com.briretec.llm.assistant.main.vip

import android.graphics.Bitmap
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class VipActivationViewModelTest {

    @Test
    fun aCardPhotoWithoutAReadableCodeIsUploadedAndEndsInFailure() {
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val viewModel = VipActivationViewModel()
        viewModel.checkCameraPermission()
        // A freshly created ARGB_8888 bitmap is fully transparent, so it holds no code to read.
        val photo = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888)

        viewModel.onPhotoCaptured(photo)
        assertEquals(CaptureState.RECOGNIZING, viewModel.captureState.value)
        viewModel.saveImageToCache(RuntimeEnvironment.getApplication(), photo)
        val end = System.currentTimeMillis() + 10000
        // Idles the main looper every 10 ms for up to 10 seconds so posted state updates land. The
        // asserts below fail if the state is still RECOGNIZING.
        while (viewModel.captureState.value == CaptureState.RECOGNIZING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(CaptureState.RECOGNITION_FAILED, viewModel.captureState.value)
        assertEquals(100, viewModel.uploadProgress.value)
        assertEquals("未能识别有效的激活码，请重试", viewModel.errorMessage.value)
    }
}
