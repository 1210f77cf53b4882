/*
 * Turns touch gestures on the voice icon into voice input: a tap calls the fragment's
 * handleVoiceClick, while a long press opens the voice overlay and starts recognition through
 * asrController. isIvVoiceLongPressTriggered is reset on every down event and set by an accepted
 * long press, so the tap path is skipped for that gesture. A long press without login or
 * microphone permission hands off to a permission request instead.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.content.pm.PackageManager
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.marginStart

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.tasks.SecureTaskHelper

class IvVoiceGestureListener(private val fragment: InputFloatDialogFragment) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean {
        fragment.isIvVoiceLongPressTriggered = false
        // Returning true claims the gesture, so the detector goes on to report long presses and
        // taps.
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        if (!DoctorInfoCacheManager.getInstance()
                .isLogin || fragment.requireContext().checkSelfPermission(
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Returns before setting the long-press flag or showing the overlay; the request
            // action takes over from here.
            fragment.isNeedDismiss = false
            SecureTaskHelper.secureExecute(
                context = fragment.requireContext(),
                action = InputFloatDialogFragmentLongPressPermissionRequest(fragment)
            )
            return
        }

        fragment.isNeedDismiss = true

        fragment.isIvVoiceLongPressTriggered = true
        if (fragment.initialMode == InputFloatDialogFragment.Mode.VOICE) {
            fragment.voiceOverlay.setWaveHeightAndHorizontalMargin(0f, 0)
            fragment.voiceOverlay.setWaveMarginBottom(0)
            fragment.voiceOverlay.setCancelThreshold(40f)
            fragment.voiceOverlay.setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.NONE)
            fragment.voiceOverlay.setBackgroundCornerRadius(0f)
            fragment.voiceOverlay.handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.BIG)
            fragment.voiceOverlay.showVoiceOverlay(fragment.clInput, false, fragment.dialog?.window)
        } else {
            // Other modes fit the wave inside the input box: for example, with flInput 150 px tall
            // and 0.5 dp converting to 1.5, the height is 148.5, and the margin adds 12 dp,
            // searchBox's start margin and 0.5 dp, truncated to Int.
            fragment.voiceOverlay.setWaveHeightAndHorizontalMargin(fragment.flInput.height - dp2px(
                0.5f).toFloat(), (dp2px(12)
                    + fragment.searchBox.marginStart + dp2px(0.5f)).toInt())
            fragment.voiceOverlay.setWaveMarginBottom(dp2px(0.5f).toInt())
            fragment.voiceOverlay.setCancelThreshold(20f)
            fragment.voiceOverlay.setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.TOP)
            fragment.voiceOverlay.setBackgroundCornerRadius(14f)
            fragment.voiceOverlay.handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.SMALL)
            fragment.voiceOverlay.showVoiceOverlay(fragment.clInput, true, fragment.dialog?.window)
        }
        fragment.asrController.handleVoiceClick()
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (!fragment.isIvVoiceLongPressTriggered) {
            fragment.handleVoiceClick()
        }
        return true
    }
}
