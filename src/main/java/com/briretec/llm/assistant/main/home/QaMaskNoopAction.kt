/*
 * Singleton parameterless callback whose invocation does nothing and returns Unit.
 */
package com.briretec.llm.assistant.main.home

private object QaMaskNoopAction : () -> Unit {
    override fun invoke() = Unit
}
