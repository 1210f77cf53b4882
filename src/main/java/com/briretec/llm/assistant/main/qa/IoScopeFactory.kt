/*
 * Creates a new coroutine scope on the IO dispatcher each time it is invoked.
 */
package com.briretec.llm.assistant.main.qa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object IoScopeFactory : Function0<CoroutineScope> {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.IO)
    }
}
