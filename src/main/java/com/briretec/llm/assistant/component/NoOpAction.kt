/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.briretec.llm.assistant.component

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
