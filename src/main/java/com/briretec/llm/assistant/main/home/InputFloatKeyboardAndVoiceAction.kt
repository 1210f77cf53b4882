/*
 * Parameterless callback that asks the held MainFragment to open the floating input in
 * KEYBOARD_AND_VOICE mode when invoked.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.component.InputFloatDialogFragment

private class InputFloatKeyboardAndVoiceAction(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() {
        fragment.executeInputFloat(InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE)
    }
}
