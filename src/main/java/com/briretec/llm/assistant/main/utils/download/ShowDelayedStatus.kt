/*
 * Resets progress, shows the window in state 1 with the delayed style, and sets sShowToast. Clicks
 * route to onClick.
 */
package com.briretec.llm.assistant.main.utils.download

internal suspend fun showDelayedStatus() {
    FloatingWindowHelper.resetProgress()
    FloatingWindowHelper.setDownLoadState(1)

    // mContext must be set before this runs, or the !! throws.
    FloatingWindowHelper.show(
        PdfFileDownLoadHelper.mContext!!,
        PdfFileDownLoadHelper.mDownLoadType,
        ShowDelayedClickAction
    )
    FloatingWindowHelper.setShowType(1)
    FloatingWindowHelper.setDelayShowStyle()
    PdfFileDownLoadHelper.sShowToast = true
}
