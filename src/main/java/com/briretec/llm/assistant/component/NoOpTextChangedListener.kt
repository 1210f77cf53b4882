/*
 * A shared four-argument text-change callback that ignores every call.
 */
package com.briretec.llm.assistant.component

internal object NoOpTextChangedListener : Function4<CharSequence?, Int, Int, Int, Unit> {
    override fun invoke(text: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
