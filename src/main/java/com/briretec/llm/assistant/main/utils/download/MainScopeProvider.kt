/*
 * Function object that builds a new MainScope on each invocation, so no two callers receive the
 * same scope.
 */
package com.briretec.llm.assistant.main.utils.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

internal object MainScopeProvider : ()->CoroutineScope{

    override fun invoke(): CoroutineScope {
        return MainScope()
    }

}
