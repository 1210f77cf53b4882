/*
 * Shows one header row whose text is a string given at construction, wrapped in HeaderItem for the
 * single-item adapter.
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

class SearchTotalInfoAdapter(info: String) :
    BaseSingleItemAdapter<SearchTotalInfoAdapter.HeaderItem, SearchTotalInfoAdapter.VH>(HeaderItem(info)) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lay_ah_aic_search_total_info, parent, false)
        return VH(view)
    }

    /**
     * As a data class, two items with the same info compare equal.
     */
    data class HeaderItem(val info: String)

    class VH(
        view: View,
        val tvTotalInfo: TextView = view.findViewById(R.id.tv_total_info)
    ) : RecyclerView.ViewHolder(view)

    /**
     * A null item skips the update, leaving the TextView's existing text in place.
     */
    override fun onBindViewHolder(holder: VH, item: HeaderItem?) {
        item?.let {
            holder.tvTotalInfo.text = it.info
        }
    }
}
