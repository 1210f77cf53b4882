/*
 * Sends each registered callback the helper's current progress percent, leaving the minutes slot
 * as an empty string.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun notifyPercentProgress() {
    PdfFileLayoutTranslationHelper.mCallbacks.forEach {
        it.onProgress(
            PdfFileLayoutTranslationHelper.currentProgressPercent,
            "",
            PdfFileLayoutTranslationHelper.initDocId,
            PdfFileLayoutTranslationHelper.initDocType
        )
    }
}
