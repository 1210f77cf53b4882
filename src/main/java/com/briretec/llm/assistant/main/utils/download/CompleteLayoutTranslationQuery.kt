/*
 * Finishes a layout translation query using the helper's shared state. A blank download URL is
 * reported to every registered callback as a failure. Otherwise the success is first recorded with
 * the helper, and then each callback gets the URL. Either way, a tip is shown for the initial
 * document and source, and then the task is cleared.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun completeLayoutTranslationQuery() {
    // A URL made only of whitespace counts as blank, so it is treated as a failure.
    if (PdfFileLayoutTranslationHelper.currentFileDownloadUrl.isBlank()) {
        PdfFileLayoutTranslationHelper.mCallbacks.forEach {
            it.onFailed(PdfFileLayoutTranslationHelper.initDocId, PdfFileLayoutTranslationHelper.initDocType)
        }
    } else {
        PdfFileLayoutTranslationHelper.addLayoutTranslationSuccess(
            PdfFileLayoutTranslationHelper.initDocId,
            PdfFileLayoutTranslationHelper.initDocType,
            PdfFileLayoutTranslationHelper.currentFileDownloadUrl
        )
        PdfFileLayoutTranslationHelper.mCallbacks.forEach {
            it.onSuccess(
                PdfFileLayoutTranslationHelper.currentFileDownloadUrl,
                PdfFileLayoutTranslationHelper.initDocId,
                PdfFileLayoutTranslationHelper.initDocType
            )
        }
    }
    PdfFileLayoutTranslationHelper.showTip(
        PdfFileLayoutTranslationHelper.initDocId,
        PdfFileLayoutTranslationHelper.initDocType,
        PdfFileLayoutTranslationHelper.initSource
    )
    // Runs last, after every read of currentFileDownloadUrl, initDocId, initDocType and initSource
    // above.
    PdfFileLayoutTranslationHelper.clearTask()
}
