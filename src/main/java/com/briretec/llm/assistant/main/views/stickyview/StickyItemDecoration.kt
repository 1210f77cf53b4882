package com.briretec.llm.assistant.main.views.stickyview

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the group being scrolled through pinned at the top of the list. Header rows
 * are the rows of the first row's view type (a grouped list starts with a header); the next header
 * pushes the pinned one up as it arrives.
 */
class StickyItemDecoration : RecyclerView.ItemDecoration() {
    private var holder: RecyclerView.ViewHolder? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val first = parent.getChildAt(0) ?: return
        val firstPosition = parent.getChildAdapterPosition(first)
        if (adapter.itemCount == 0 || firstPosition == RecyclerView.NO_POSITION) return
        val headerType = adapter.getItemViewType(0)
        val headerPosition = (firstPosition downTo 0).firstOrNull { adapter.getItemViewType(it) == headerType } ?: return
        val header = headerView(parent, adapter, headerType, headerPosition)
        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == headerType) {
                if (child.top < header.height) offset = child.top - header.height
                break
            }
        }
        c.save()
        c.translate(parent.paddingLeft.toFloat(), offset.toFloat())
        header.draw(c)
        c.restore()
    }

    @Suppress("UNCHECKED_CAST")
    private fun headerView(parent: RecyclerView, adapter: RecyclerView.Adapter<*>, type: Int, position: Int): View {
        val current = holder ?: adapter.createViewHolder(parent, type).also { holder = it }
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(current, position)
        val view = current.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }
}
