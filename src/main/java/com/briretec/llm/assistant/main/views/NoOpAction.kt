/*
 * A function object that does nothing when invoked, usable as an empty callback.
 */
package com.briretec.llm.assistant.main.views

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
