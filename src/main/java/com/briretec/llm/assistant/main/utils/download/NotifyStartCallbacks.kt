/*
 * Tells every registered callback that translation started for the helper's current document id
 * and type.
 */
package com.briretec.llm.assistant.main.utils.download

internal fun notifyStartCallbacks() {
    for (layoutTranslationCallback in PdfFileLayoutTranslationHelper.mCallbacks) {
        layoutTranslationCallback.onStart(
            PdfFileLayoutTranslationHelper.initDocId,
            PdfFileLayoutTranslationHelper.initDocType
        )
    }
}
