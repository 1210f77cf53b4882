/*
 * Does the same cancel-then-release on timeout; with a null instance both steps do nothing.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.alibaba.idst.nui.NativeNui

internal fun cancelAndReleaseNuiOnTimeout(detachedNui: NativeNui?) {
    runCatching { detachedNui?.cancelDialog() }
    runCatching { detachedNui?.release() }
}
