/*
 * Runs one of three deferred UI actions selected by classId and casts target to the type that case
 * needs, so a mismatched target throws ClassCastException. Case 0 opens input on the activity, and
 * case 1 clears the loading cover.
 */
package com.briretec.llm.assistant.main.qa

import android.view.View

/**
 * Lambda class for runnable
 */
class AIAnswerActivityRunnable(
    private val target: Any, 
    private val classId: Int
) : Runnable {
    
    override fun run() {
        // Any classId other than 0 or 1 expects target to be a MainInputtingFloatView and hides
        // its keyboard state.
        when (classId) {
            // Focuses the float view first, then its edit text, and only then asks the float view
            // to show the keyboard.
            0 -> (target as AIAnswerActivity).let { activity ->
                activity.mInputFloatView.requestFocus()
                activity.focusInputEditText()
                activity.mInputFloatView.showKeyboardOnFocus()
            }
            
            // Case 1 is the one AIAnswerActivityInitObserver1 schedules 300 ms after a cached
            // answer finishes; postValue lets pageLoading update from any thread.
            1 -> (target as AIAnswerActivity).let { activity ->
                activity.viewCover.visibility = View.GONE
                activity.viewModel.pageLoading.postValue(false)
                activity.checkAnswerTextBottomIsShow()
            }
            
            // For MainInputtingFloatViewOnKeyboardHide1
            else -> (target as MainInputtingFloatView).onKeyboardHide()
        }
    }
}
