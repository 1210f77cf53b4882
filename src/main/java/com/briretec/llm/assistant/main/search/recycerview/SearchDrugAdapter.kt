/*
 * Shows drug search results as groups. Each outer row has a title and a nested vertical list of
 * that item's children, shown by SearchDrugAndDiseasesAdapter. A tap in any nested list is passed
 * to itemClick, together with the tapped child and that child's own children. A separator line
 * appears above every group except the first.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.chad.library.adapter4.BaseQuickAdapter

class SearchDrugAdapter(dataList: List<SearchDrugAndDiseasesItem>, val itemClick: (List<SearchDrugAndDiseasesItem>, SearchDrugAndDiseasesItem) -> Unit) : BaseQuickAdapter<SearchDrugAndDiseasesItem, SearchDrugAdapter.ItemSearchDrugViewHolder>(dataList) {

    class ItemSearchDrugViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val rvList: RecyclerView = view.findViewById(R.id.rv_list),
        val vLine : View = view.findViewById(R.id.v_line),
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ItemSearchDrugViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_drug_title_item, parent, false)
        return ItemSearchDrugViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemSearchDrugViewHolder, position: Int, item: SearchDrugAndDiseasesItem?) {
        // Only row 0 hides the line, so lines appear between groups and never above the top one.
        if (position == 0) {
            holder.vLine.visibility = View.GONE
        } else {
            holder.vLine.visibility = View.VISIBLE
        }
        holder.tvTitle.text = item?.nodeName
        // Each bind creates a new layout manager and a new nested adapter. A recycled holder
        // therefore never keeps the previous group's children or click handler.
        holder.rvList.layoutManager = LinearLayoutManager(holder.rvList.context)
        // A missing item or null children list gives an empty nested list.
        val searchDrugAdapter = SearchDrugAndDiseasesAdapter(item?.children ?: emptyList())
        // This lambda's position shadows the outer one and indexes into the nested adapter's
        // items. For example, tapping the third child passes items[2], plus its children or an
        // empty list when those are null.
        searchDrugAdapter.setOnItemClickListener { adapter, view, position ->
            itemClick(adapter.items[position].children ?: emptyList(), adapter.items[position])
        }
        holder.rvList.adapter = searchDrugAdapter
    }

}
