package com.briretec.llm.assistant.main.views

import android.app.Dialog

/** Dismisses the given dialog, if any. */
internal class AiAnswerQuoteListBottomDialogDismissLambda(private val dialog: Dialog?) : () -> Unit {
    override fun invoke() {
        // A null dialog makes this a no-op instead of throwing.
        dialog?.dismiss()
    }
}
