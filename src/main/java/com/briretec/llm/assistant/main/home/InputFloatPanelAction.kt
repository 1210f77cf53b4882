/*
 * Parameterless callback that asks the held MainFragment to open the floating input in PANEL mode
 * when invoked.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.component.InputFloatDialogFragment

private class InputFloatPanelAction(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() {
        fragment.executeInputFloat(InputFloatDialogFragment.Mode.PANEL)
    }
}
