/*
 * Pauses polling of the layout translation helper when the app goes to the background and resumes
 * it on return, using the helper's shared sRunning, isPaused and mTransLoop flags.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.client.global.PageStack

/**
 * App 前后台切换监听，用于 pause/resume 轮询
 */
internal class AppForegroundListener : PageStack.OnAppForegroundChangeListener {
    override fun onAppForeground() {
        // Resume happens only if a task is still running and was marked paused.
        if (PdfFileLayoutTranslationHelper.isPaused && PdfFileLayoutTranslationHelper.sRunning) {
            PdfFileLayoutTranslationHelper.isPaused = false
            PdfFileLayoutTranslationHelper.resumePolling()
        }
    }

    override fun onAppBackground() {
        if (PdfFileLayoutTranslationHelper.sRunning) {
            PdfFileLayoutTranslationHelper.isPaused = true
            // isPaused is set even when the loop is not active, so returning to the foreground
            // still calls resumePolling.
            if (PdfFileLayoutTranslationHelper.mTransLoop) {
                PdfFileLayoutTranslationHelper.pausePolling()
            }
        }
    }
}
