/*
 * Shows download state 3 with the current progress and schedules the 3-second cleanup task only
 * when no status job is pending and the toast flag is set. It then cancels the translation
 * download whether or not a task was scheduled.
 */
package com.briretec.llm.assistant.main.utils.download

/**
 * errorCancelDown
 */
internal suspend fun errorCancelDown() {
    FloatingWindowHelper.setDownLoadState(3)
    FloatingWindowHelper.setState(PdfFileDownLoadHelper.mPdfFileGenerationProgress)
    if (PdfFileDownLoadHelper.currentStatusJob == null && PdfFileDownLoadHelper.sShowToast) {
        PdfFileDownLoadHelper.currentStatusJob = PdfFileDownLoadHelper.delayTaskManager.cancellableDelayTask(3000L, ErrorCancelDownTask)

    }

    PdfFileDownLoadHelper.cancelDownloadTranslation()
}
