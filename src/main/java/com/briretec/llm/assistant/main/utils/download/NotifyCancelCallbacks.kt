/*
 * Tells every registered callback that the task for the helper's current document id and type was
 * cancelled.
 */
package com.briretec.llm.assistant.main.utils.download

internal fun notifyCancelCallbacks() {
    for (layoutTranslationCallback in PdfFileLayoutTranslationHelper.mCallbacks) {
        layoutTranslationCallback.onCancel(
            PdfFileLayoutTranslationHelper.initDocId,
            PdfFileLayoutTranslationHelper.initDocType
        )
    }
}
