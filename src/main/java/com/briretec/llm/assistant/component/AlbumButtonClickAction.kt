/*
 * Handles a click on the album button inside InputFloatDialogFragment, branching on initialMode.
 * From keyboard mode it hides the soft input and, on the first click, asks for storage read
 * permission, with both result actions filling and showing the album panel; later clicks fill and
 * show the panel directly. Every other mode calls a single fragment transition method instead.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.content.Context

import androidx.core.net.toUri

import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.hideSoftInput

internal class AlbumButtonClickAction(private val fragment: InputFloatDialogFragment) :
    (context: Context) -> Unit {
    override fun invoke(context: Context) {
        if (fragment.initialMode == InputFloatDialogFragment.Mode.KEYBOARD) {
            // Cleared while the permission request is pending; both PhotoPermissionGrantedAction
            // and PhotoPermissionDeniedAction set it back to true.
            fragment.isNeedDismiss = false
            fragment.etInput.removeCallbacks(fragment.keyboardRetryRunnable)
            hideSoftInput(fragment.etInput)
            // Only the first keyboard-mode click requests permission; once the flag is set, later
            // clicks go straight to the panel.
            if (!fragment.isRequestPermission) {
                fragment.isRequestPermission = true
                requestPermission(
                    fragment.requireActivity(),
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    PhotoPermissionGrantedAction(fragment),
                    PhotoPermissionDeniedAction(fragment)
                )
            } else {
                fragment.isNeedDismiss = true
                fragment.albumPanel.setSelectedPhotos(
                    CatchUtils.getMaxImgCount(),
                    ChatInfoCache.all.map {
                        it.imgLocalPath to it.imgLocalUri?.toUri()
                    }
                )
                fragment.switchToPanel()
            }
        } else if (fragment.initialMode == InputFloatDialogFragment.Mode.VOICE) {
            fragment.isNeedDismiss = true
            fragment.switchVoiceToPanelAndVoice()
        } else if (fragment.initialMode == InputFloatDialogFragment.Mode.PANEL_AND_VOICE) {
            fragment.isNeedDismiss = true
            fragment.switchPanelAndVoiceToKeywordAndVoice()
        } else if (fragment.initialMode == InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE) {
            fragment.isNeedDismiss = true
            fragment.switchKeywordAndVoiceToPanelAndVoice()
        } else if (fragment.initialMode == InputFloatDialogFragment.Mode.PANEL) {
            fragment.isNeedDismiss = true
            fragment.switchPanelToKeyboardKeepPosition()
        } else {
            // Modes not matched above, such as NONE, only record PANEL as the mode without calling
            // any transition.
            fragment.isNeedDismiss = true
            fragment.initialMode = InputFloatDialogFragment.Mode.PANEL
        }
    }
}
