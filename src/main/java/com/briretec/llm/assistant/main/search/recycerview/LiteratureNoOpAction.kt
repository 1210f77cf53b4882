/*
 * A literature callback that does nothing when invoked.
 */
package com.briretec.llm.assistant.main.search.recycerview

internal object LiteratureNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
