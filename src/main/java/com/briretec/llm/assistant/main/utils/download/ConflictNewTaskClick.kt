/*
 * Click handler for the new-task choice when a translation task is already running: it drops the
 * current task, starts one for the given document, and logs the click.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.utils.trackClicked

private class ConflictNewTaskClick(
    private val docId: String,
    private val docType: String,
    private val source: String,
) : () -> Unit {
    override fun invoke() {
        // The old task is cleared before the new one is created; the tracking args record a
        // translation replaced by a translation.
        PdfFileLayoutTranslationHelper.clearTask()
        PdfFileLayoutTranslationHelper.startCreateTask(docId, docType, source)
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_new_task_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_new_task.clk",
            extraArgs = {
                this["origin_task_type"] = "translation"
                this["new_task_type"] = "translation"
            }
        )
    }
}
