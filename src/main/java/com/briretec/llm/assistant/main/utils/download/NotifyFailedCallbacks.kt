package com.briretec.llm.assistant.main.utils.download

/**
 * Marks the shared status FAILED, shows the tip for the current document and notifies each
 * callback of the failure.
 */
internal fun notifyFailedCallbacks() {
    PdfFileLayoutTranslationHelper.currentStatus = "FAILED"
    PdfFileLayoutTranslationHelper.showTip(
        PdfFileLayoutTranslationHelper.initDocId,
        PdfFileLayoutTranslationHelper.initDocType,
        PdfFileLayoutTranslationHelper.initSource
    )
    for (layoutTranslationCallback in PdfFileLayoutTranslationHelper.mCallbacks) {
        layoutTranslationCallback.onFailed(
            PdfFileLayoutTranslationHelper.initDocId,
            PdfFileLayoutTranslationHelper.initDocType
        )
    }
    // Runs after the loop, so the callbacks above still see the helper's current document id and
    // type.
    PdfFileLayoutTranslationHelper.clearTask()
}
