package com.briretec.llm.assistant.main.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The height all items of a vertical list take, each bound and measured at the list's width. */
fun RecyclerView.getLinearTotalHeight(): Int {
    val adapter = adapter ?: return 0
    val widthSpec = if (width > 0) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
    else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    var total = 0
    for (i in 0 until adapter.itemCount) {
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        holder.itemView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        total += holder.itemView.measuredHeight
    }
    return total
}

/** Whether the list's items together are taller than [maxHeight]. */
fun RecyclerView.isLinearTotalHeightExceed(maxHeight: Int): Boolean = getLinearTotalHeight() > maxHeight
