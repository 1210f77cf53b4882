/*
 * Shows the window in state 2 and schedules OpenDownLoadDismissAction to close it after 3000 ms.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun showDownLoadStatus() {
    FloatingWindowHelper.setDownLoadState(2)

    FloatingWindowHelper.show(
        PdfFileDownLoadHelper.mContext!!,
        PdfFileDownLoadHelper.mDownLoadType,
        OpenDownLoadClickAction
    )
    PdfFileDownLoadHelper.sShowToast = true
    // sShowToast was just set true, so only the null check decides; an already pending job keeps
    // its timer.
    if (PdfFileDownLoadHelper.currentStatusJob == null && PdfFileDownLoadHelper.sShowToast) {
        PdfFileDownLoadHelper.currentStatusJob =
            PdfFileDownLoadHelper.delayTaskManager.cancellableDelayTask(3000L, OpenDownLoadDismissAction)
    }
}
