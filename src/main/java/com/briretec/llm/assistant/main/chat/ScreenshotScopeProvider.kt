/*
 * Returns a new MainScope, backed by Dispatchers.Main, on each call rather than a shared one.
 */
package com.briretec.llm.assistant.main.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

internal object ScreenshotScopeProvider : () -> CoroutineScope {
    override fun invoke(): CoroutineScope = MainScope()
}
