/*
 * Handles a copy click on an answer. It passes the local message id, current content and query key
 * to onCopyClick when a listener is set, then records a click event whether or not a listener was
 * set.
 */
package com.briretec.llm.assistant.main.chat.view

import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked

internal class CopyClickAction(
    private val view: ChatAnswerView,
) : () -> Unit {
    override fun invoke() {
        view.onCopyClick?.invoke(view.localUniqueMessageId, view.currentContent, view.mQueryKey)
        trackClicked(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_ai_summary_copy_clk",
            spm = "a2jk0e.qa.ai_summary_copy.clk",
        ) {
            putAll(view.context.getPageTrackParams())
            putAll(view.trackParams)
        }
    }
}
