/*
 * Binds each multi-search result to a brief drug row that shows a title and, when one is present,
 * the producer name.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.chad.library.adapter4.BaseQuickAdapter

class SearchDrugBriefListAdapter(dataList: List<MultiSearchItem>) :
    BaseQuickAdapter<MultiSearchItem, SearchDrugBriefListAdapter.ItemSearchDrugBriefViewHolder>(dataList) {

    class ItemSearchDrugBriefViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val tvProductName: TextView = view.findViewById(R.id.tv_product_name),
        val vLine: View = view.findViewById(R.id.v_line)) :
        RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(
        holder: ItemSearchDrugBriefViewHolder,
        position: Int,
        item: MultiSearchItem?
    ) {
        /**
         * The divider is hidden only on the first row, so each later row is separated from the row
         * above it.
         */
        holder.vLine.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        /**
         * Uses the Chinese title first, then the English title, and otherwise empty text. For
         * example, titleZh null with titleEN "X" shows "X".
         */
        holder.tvTitle.text = item?.titleZh ?: item?.titleEN ?: ""
        /**
         * A null or blank producer sets the line to GONE so the title row takes no extra space.
         * Otherwise the line is made visible again and filled, which undoes GONE on a recycled
         * holder.
         */
        if (item!!.producerName.isNullOrBlank()) {
            holder.tvProductName.visibility = View.GONE
        } else {
            holder.tvProductName.visibility = View.VISIBLE
            holder.tvProductName.text = item.producerName ?: ""
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemSearchDrugBriefViewHolder {
        return ItemSearchDrugBriefViewHolder(
            LayoutInflater.from(context).inflate(R.layout.lay_search_drug_brief_item, parent, false))
    }
}
