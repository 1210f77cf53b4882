/*
 * Tells each registered callback that a retry has started for the initial document id and type.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun notifyRetryStart() {
    PdfFileLayoutTranslationHelper.mCallbacks.forEach {
        it.onStart(PdfFileLayoutTranslationHelper.initDocId, PdfFileLayoutTranslationHelper.initDocType)
    }
}
