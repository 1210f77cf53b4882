package com.briretec.llm.assistant.main.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Whether the view lies fully inside the scroll container vertically (horizontal position is ignored).
 */
fun isViewVisibleInScrollContainer(view: View, scrollContainer: ViewGroup): Boolean {
    val visibleRect = Rect()
    val scrollContainerRect = Rect()
    val location = IntArray(2)
    view.getLocationInWindow(location)
    visibleRect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
    scrollContainer.getGlobalVisibleRect(scrollContainerRect)
    return visibleRect.top >= scrollContainerRect.top && visibleRect.bottom <= scrollContainerRect.bottom
}

/** The same, in the receiver form. */
@JvmName("isViewVisibleInScrollContainerOf")
fun View.isViewVisibleInScrollContainer(scrollContainer: ViewGroup): Boolean =
    isViewVisibleInScrollContainer(this, scrollContainer)

/**
 * Scrolls the list so the item at [position] is at the top, then [dy] further; a negative position does nothing.
 */
fun moveToPosition(recyclerView: RecyclerView, position: Int, dy: Int = 0) {
    if (position < 0) return
    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    if (dy > 0) recyclerView.post { recyclerView.scrollBy(0, dy) }
}

/** The same, in the receiver form. */
@JvmName("moveToPositionOf")
fun RecyclerView.moveToPosition(position: Int, dy: Int = 0) = moveToPosition(this, position, dy)
