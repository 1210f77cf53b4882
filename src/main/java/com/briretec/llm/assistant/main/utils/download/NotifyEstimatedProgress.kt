/*
 * Sends each registered callback a progress update with the helper's current estimated minutes,
 * leaving the percent slot empty.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun notifyEstimatedProgress() {
    PdfFileLayoutTranslationHelper.mCallbacks.forEach {
        it.onProgress(
            "",
            PdfFileLayoutTranslationHelper.currentEstimateMinutes,
            PdfFileLayoutTranslationHelper.initDocId,
            PdfFileLayoutTranslationHelper.initDocType
        )
    }
}
