/*
 * Wraps a guide item and its position as a no-argument callback that passes both to the listener
 * when invoked.
 */
package com.briretec.llm.assistant.main.search.recycerview

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

internal class GuideItemClickAction(
    private val listener: ((MultiSearchItem, Int) -> Unit),
    private val item: MultiSearchItem,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        listener.invoke(item, position)
    }
}
