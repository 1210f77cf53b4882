/*
 * Fetches the ASR token synchronously, logs any exception and always clears isTokenFetching
 * afterwards.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.taobao.diandian.util.AHLog

private const val TAG = "AsrFileDemoEngine"

internal fun preloadAsrToken() {
    try {
        AsrFileDemoEngine.fetchAsrTokenSync()
    } catch (e: Exception) {
        AHLog.Loge(TAG, "Preload token failed: ${e.message}")
    } finally {
        AsrFileDemoEngine.isTokenFetching = false
    }
}
