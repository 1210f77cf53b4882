/*
 * Restarts polling by calling the helper's layout translation task query again.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun resumePolling() {
    PdfFileLayoutTranslationHelper.queryLayoutTranslationTask()
}
