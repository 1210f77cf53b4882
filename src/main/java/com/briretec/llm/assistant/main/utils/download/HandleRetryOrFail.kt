/*
 * Marks the current translation task failed, shows the tip, and notifies every registered callback
 * with the task's init document id and type.
 */
package com.briretec.llm.assistant.main.utils.download

private fun handleRetryOrFail() {
    PdfFileLayoutTranslationHelper.isFirstLoop = false
    PdfFileLayoutTranslationHelper.currentStatus = "FAILED"
    PdfFileLayoutTranslationHelper.showTip(
        PdfFileLayoutTranslationHelper.initDocId,
        PdfFileLayoutTranslationHelper.initDocType,
        PdfFileLayoutTranslationHelper.initSource
    )
    PdfFileLayoutTranslationHelper.mCallbacks.forEach {
        it.onFailed(PdfFileLayoutTranslationHelper.initDocId, PdfFileLayoutTranslationHelper.initDocType)
    }
    // clearTask runs last, after showTip and the callbacks have read initDocId, initDocType and
    // initSource.
    PdfFileLayoutTranslationHelper.clearTask()
}
