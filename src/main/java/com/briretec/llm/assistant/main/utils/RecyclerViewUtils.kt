package com.briretec.llm.assistant.main.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Scrolls the list so the row at [position] is at its top; a negative position does nothing. */
fun moveToPosition(recyclerView: RecyclerView, position: Int) {
    if (position < 0) return
    (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
        ?: recyclerView.scrollToPosition(position)
}
