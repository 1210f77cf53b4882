/*
 * Passes a suggestion's text and index to the click callback, and does nothing when no callback is
 * given.
 */
package com.briretec.llm.assistant.main.search.recycerview

internal class SuggestKeyClickAction(
    private val click: ((String, Int) -> Unit)?,
    private val text: String,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        click?.invoke(text, index)
    }
}
