/*
 * Cancels then releases a leftover NativeNui, catching each step's failure so release still runs
 * if cancelling throws.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.alibaba.idst.nui.NativeNui
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.releaseStaleNui(staleNui: NativeNui) {
    runCatching {
        staleNui.cancelDialog()
    }
    runCatching {
        staleNui.release()
    }
}
