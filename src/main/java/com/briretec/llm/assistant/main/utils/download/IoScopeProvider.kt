/*
 * Each call builds a new IO-dispatcher coroutine scope with its own Job, shared by no caller.
 */
package com.briretec.llm.assistant.main.utils.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object IoScopeProvider : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.IO)
    }
}
