/*
 * Builds a one-row header for a search section: a title, an optional divider and a "more" area
 * whose click listener may be null. The constructor packs its arguments into one HeaderItem.
 * Binding copies that item's fields onto the views that VH looked up once, when it was created.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.chad.library.adapter4.BaseSingleItemAdapter

/**
 * isShowDivider defaults to true and iconId to 0. moreClickListener has no default and comes after
 * a defaulted parameter, so a caller who skips isShowDivider must pass the listener by name.
 */
class MultiSearchSubHeaderAdapter(
    title: String,
    isShowDivider: Boolean = true,
    moreClickListener: View.OnClickListener?,
    iconId: Int = 0,
) : BaseSingleItemAdapter<MultiSearchSubHeaderAdapter.HeaderItem, MultiSearchSubHeaderAdapter.VH>(HeaderItem(iconId, title, isShowDivider, moreClickListener)) {

    data class HeaderItem(
        val iconId: Int,
        val title: String,
        val isShowDivider: Boolean,
        val moreClickListener: View.OnClickListener?,
    )

    class VH(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val vDivider: View = view.findViewById(R.id.v_divider),
        val llMore: View = view.findViewById(R.id.ll_more),
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.head_view_multi_search, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, item: HeaderItem?) {
        if (item != null) {
            holder.tvTitle.text = item.title
            // A null listener is passed through as it is, which removes any listener set by an
            // earlier bind.
            holder.llMore.setOnClickListener(item.moreClickListener)
            // The divider uses GONE rather than INVISIBLE, so a hidden divider takes no space in
            // the row.
            holder.vDivider.visibility = if (item.isShowDivider) View.VISIBLE else View.GONE
        }
    }

}
