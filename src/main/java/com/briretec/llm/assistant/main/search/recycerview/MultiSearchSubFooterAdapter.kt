/*
 * Shows one footer row with a title, and the whole row answers clicks. The title and listener
 * given to the constructor are packed into a single HeaderItem, which the base adapter passes to
 * onBindViewHolder.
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

class MultiSearchSubFooterAdapter(title: String, clickListener: View.OnClickListener) :
    BaseSingleItemAdapter<MultiSearchSubFooterAdapter.HeaderItem, MultiSearchSubFooterAdapter.VH>(HeaderItem(title, clickListener)) {

    data class HeaderItem(
        val title : String,
        val clickListener: View.OnClickListener,
    )

    class VH(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val row: View = view.findViewById(R.id.ll_row),
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.footer_view_multi_footer, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, item: HeaderItem?) {
        // If the item is null, binding does nothing. The row then keeps whatever text and listener
        // a previous bind gave it.
        if (item != null) {
            holder.tvTitle.text = item.title
            holder.row.setOnClickListener(item.clickListener)
        }
    }

}
