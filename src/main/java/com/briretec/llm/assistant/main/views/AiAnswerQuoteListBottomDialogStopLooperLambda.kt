package com.briretec.llm.assistant.main.views

/** Stops the dialog's knowledge state query looper. */
internal class AiAnswerQuoteListBottomDialogStopLooperLambda(private val dialog: AiAnswerQuoteListBottomDialog) : () -> Unit {
    override fun invoke() {
        // Only stops the looper; the dialog is not dismissed here.
        dialog.knowledgeStateQueryLooper.stop()
    }
}
