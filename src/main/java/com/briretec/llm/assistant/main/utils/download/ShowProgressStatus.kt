/*
 * Performs the same steps as showDelayedStatus: progress reset, state 1, delayed style, sShowToast
 * set.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun showProgressStatus() {
    FloatingWindowHelper.resetProgress()
    FloatingWindowHelper.setDownLoadState(1)

    // Requires mContext to be non-null; the !! throws otherwise.
    FloatingWindowHelper.show(
        PdfFileDownLoadHelper.mContext!!,
        PdfFileDownLoadHelper.mDownLoadType,
        ShowProgressClickAction
    )
    FloatingWindowHelper.setShowType(1)
    FloatingWindowHelper.setDelayShowStyle()
    PdfFileDownLoadHelper.sShowToast = true
}
