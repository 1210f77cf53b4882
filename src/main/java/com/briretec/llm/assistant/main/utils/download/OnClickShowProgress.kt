/*
 * Sets the floating window to download state 1, progress 0 with the flag set, show type 1, then
 * the delayed style.
 */
package com.briretec.llm.assistant.main.utils.download

/**
 * onClickShowProgress
 */
internal fun showDelayedProgress() {
    FloatingWindowHelper.setDownLoadState(1)
    FloatingWindowHelper.setState(0, true)
    FloatingWindowHelper.setShowType(1)
    FloatingWindowHelper.setDelayShowStyle()
}
