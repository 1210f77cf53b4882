/*
 * Wraps the activity's autoCancelByUI as a (String) -> Unit, passing each UI element name through
 * unchanged.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.autoCancelByUI].
 */
internal class AIAnswerActivityAutoCancelByUi(
    private val activity: AIAnswerActivity
) : Function1<String, Unit> {
    override fun invoke(uiElement: String) {
        activity.autoCancelByUI(uiElement)
    }
}
