/*
 * Tells each registered callback that the retry was cancelled for the initial document id and
 * type.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun notifyRetryCancel() {
    PdfFileLayoutTranslationHelper.mCallbacks.forEach {
        it.onCancel(PdfFileLayoutTranslationHelper.initDocId, PdfFileLayoutTranslationHelper.initDocType)
    }
}
