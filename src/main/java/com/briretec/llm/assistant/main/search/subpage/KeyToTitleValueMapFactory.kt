/*
 * Creates a new, empty mutable String-to-String map on every invocation.
 */
package com.briretec.llm.assistant.main.search.subpage

internal object KeyToTitleValueMapFactory : () -> MutableMap<String, String> {
    override fun invoke(): MutableMap<String, String> {
        return mutableMapOf()
    }
}
