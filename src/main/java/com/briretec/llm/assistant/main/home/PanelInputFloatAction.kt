package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.component.InputFloatDialogFragment

/**
 * 点击回调：以 PANEL 模式打开输入悬浮窗。
 *
 * @param fragment 所属 MainFragment，用于调用 executeInputFloat
 */
internal class PanelInputFloatAction(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() {
        // The mode is fixed to PANEL; this action passes nothing else.
        fragment.executeInputFloat(InputFloatDialogFragment.Mode.PANEL)
    }
}
