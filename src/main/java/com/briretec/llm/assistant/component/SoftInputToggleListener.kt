/*
 * Maps a boolean to keyboard handling. When it is true, isNeedDismiss is cleared, any queued
 * keyboardRetryRunnable is removed and the keyboard is hidden. When it is false, isNeedDismiss is
 * set and initialMode decides whether the keyboard is shown and when.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.showSoftInput

internal class SoftInputToggleListener(
    private val fragment: InputFloatDialogFragment
) : Function1<Boolean, Unit> {
    override fun invoke(visible: Boolean) {
        if (visible) {
            fragment.isNeedDismiss = false
            // The retry is removed before hiding, so a queued retry on etInput cannot run after
            // this call.
            fragment.etInput.removeCallbacks(fragment.keyboardRetryRunnable)
            hideSoftInput(fragment.etInput)
        } else {
            fragment.isNeedDismiss = true
            when (fragment.initialMode) {
                InputFloatDialogFragment.Mode.CAMERA -> {
                    // CAMERA mode waits 300 ms before showing the keyboard, PANEL mode never shows
                    // it, and every other mode shows it at once.
                    fragment.etInput.postDelayed({ showSoftInputFor(fragment) }, 300L)
                }
                InputFloatDialogFragment.Mode.PANEL -> {
                }
                else -> {
                    showSoftInput(fragment.etInput)
                }
            }
        }
    }

    private companion object {
        private fun showSoftInputFor(fragment: InputFloatDialogFragment) {
            showSoftInput(fragment.etInput)
        }
    }
}
