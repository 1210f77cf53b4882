/*
 * Click handler for the new-task choice while a download is running: it cancels the download,
 * starts a translation task for the document, and logs the click.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.utils.trackClicked

/**
 * 正在下载, 点击"新建任务"
 */
private class DownloadConflictNewTaskClick(
    private val docId: String,
    private val docType: String,
    private val source: String,
) : () -> Unit {
    override fun invoke() {
        // The download is cancelled before the translation task is created; the tracking args
        // record a download replaced by a translation.
        PdfFileDownLoadHelper.cancelDown()
        PdfFileLayoutTranslationHelper.startCreateTask(docId, docType, source)
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_new_task_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_new_task.clk",
            extraArgs = {
                this["origin_task_type"] = "download"
                this["new_task_type"] = "translation"
            }
        )
    }
}
