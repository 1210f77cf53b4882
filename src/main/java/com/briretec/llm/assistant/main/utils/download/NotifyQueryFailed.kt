/*
 * Ends a failed query. Every callback gets onFailed for the initial document, then a tip is shown
 * for it and its source. Only after that is the task cleared.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun notifyQueryFailed() {
    PdfFileLayoutTranslationHelper.mCallbacks.forEach {
        it.onFailed(PdfFileLayoutTranslationHelper.initDocId, PdfFileLayoutTranslationHelper.initDocType)
    }
    PdfFileLayoutTranslationHelper.showTip(
        PdfFileLayoutTranslationHelper.initDocId,
        PdfFileLayoutTranslationHelper.initDocType,
        PdfFileLayoutTranslationHelper.initSource
    )
    PdfFileLayoutTranslationHelper.clearTask()
}
