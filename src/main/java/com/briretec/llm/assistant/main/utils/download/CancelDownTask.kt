/*
 * Suspending wrapper that hands translation download cancellation to PdfFileDownLoadHelper.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun cancelDownTask() {
    PdfFileDownLoadHelper.cancelDownloadTranslation()
}
