/*
 * Reveals recognized text one character at a time on the main thread, passing growing prefixes to
 * onOutput. onAsrResult sets the target, rewinds the shown prefix when partial text diverges, and
 * starts the self-reposting runnable. Final results are emitted whole at once. flush jumps
 * straight to the full target, and reset clears all state.
 */
package com.briretec.llm.assistant.main.asr

import android.os.Handler
import android.os.Looper

/**
 * 打字机缓冲器：将识别结果缓冲输出。
 * - 优化策略：对比新旧文本的公共前缀，若新文本是旧文本的扩展，则仅显示新增部分。
 */
class TypewriterBuffer(
    private val onOutput: (text: String, isEnd: Boolean) -> Unit
) {

    companion object {
        private const val NORMAL_INTERVAL_MS = 80L
        private const val FAST_INTERVAL_MS = 30L
        /**
         * More than three characters left selects the faster interval.
         */
        private const val FAST_THRESHOLD = 3
    }

    private val handler = Handler(Looper.getMainLooper())

    private var displayedCount = 0
    private var targetText = ""
    private var currentInterval = NORMAL_INTERVAL_MS

    /**
     * Re-reads targetText on each tick, so a newer target set mid-run is followed.
     */
    private val outputRunnable = object : Runnable {
        override fun run() {
            val target = targetText
            if (displayedCount < target.length) {
                displayedCount++
                val displayText = target.substring(0, displayedCount)
                onOutput(displayText, false)
                if (displayedCount < target.length) {
                    handler.postDelayed(this, currentInterval)
                }
            }
        }
    }

    private fun commonPrefixLength(a: String, b: String): Int {
        val minLen = minOf(a.length, b.length)
        var i = 0
        while (i < minLen && a[i] == b[i]) i++
        return i
    }

    fun onAsrResult(text: String, isEnd: Boolean) {
        // Cancels any pending tick so only one output chain runs.
        handler.removeCallbacks(outputRunnable)

        // An empty partial result is ignored, while an empty final result emits "" with isEnd
        // true.
        if (text.isEmpty()) {
            if (isEnd) {
                onOutput("", true)
            }
            return
        }

        if (isEnd) {
            targetText = text
            displayedCount = text.length
            onOutput(text, true)
        } else {
            val oldTarget = targetText
            targetText = text
            val oldDisplayed = oldTarget.substring(0, displayedCount.coerceAtMost(oldTarget.length))
            // With "hel" shown and new text "hi", the common prefix is 1, so the output rewinds to
            // "h". With "help me", nothing rewinds and the 4 remaining characters use 30 ms.
            val commonLen = commonPrefixLength(oldDisplayed, text)
            if (commonLen < displayedCount) {
                displayedCount = commonLen
                onOutput(text.substring(0, commonLen), false)
            }
            val remaining = text.length - displayedCount
            currentInterval = if (remaining > FAST_THRESHOLD) FAST_INTERVAL_MS else NORMAL_INTERVAL_MS
            if (displayedCount < text.length) {
                handler.post(outputRunnable)
            }
        }
    }

    fun flush(isShowToast: Boolean = true, asEnd: Boolean= true) {
        handler.removeCallbacks(outputRunnable)
        // Emits nothing if the whole target is already shown.
        if (displayedCount < targetText.length) {
            displayedCount = targetText.length
            onOutput(targetText, asEnd)
        }
    }

    fun reset() {
        handler.removeCallbacks(outputRunnable)
        targetText = ""
        displayedCount = 0
        currentInterval = NORMAL_INTERVAL_MS
    }

    fun release() {
        // Flushes before reset so pending text is delivered first.
        flush(isShowToast = false)
        reset()
    }
}
