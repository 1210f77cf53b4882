/*
 * Shows search results grouped under parent nodes. Each parent row displays its nodeName and hosts
 * a nested RecyclerView that lists that node's children through SearchDrugAdapter. The itemClick
 * callback given to this adapter is passed unchanged to every nested adapter, so one caller-side
 * handler serves the children of all groups.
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

class MuItiSearchDrugAdapter(dataList:MutableList<SearchDrugAndDiseasesItem>,val itemClick: (List<SearchDrugAndDiseasesItem>, SearchDrugAndDiseasesItem) -> Unit):BaseQuickAdapter<SearchDrugAndDiseasesItem, MuItiSearchDrugAdapter.ItemMuItiSearchDrug>(dataList) {
    override fun onBindViewHolder(holder: ItemMuItiSearchDrug, position: Int, item: SearchDrugAndDiseasesItem?) {
        // item must be non-null here; a null children list gives an empty nested list.
        holder.tvParenTitle.text = item!!.nodeName

        // A new LinearLayoutManager and SearchDrugAdapter are created on every bind, so a recycled
        // row drops the previous group's child list entirely.
        holder.rvChildList.layoutManager = LinearLayoutManager(holder.rvChildList.context)
        holder.rvChildList.adapter = SearchDrugAdapter(item.children ?: emptyList(),itemClick)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ItemMuItiSearchDrug {
        return ItemMuItiSearchDrug(LayoutInflater.from(context).inflate(R.layout.lay_muiti_search_drug_item, parent, false))
    }


    class ItemMuItiSearchDrug(
        view: View,
        val tvParenTitle: TextView = view.findViewById(R.id.tv_parent_title),
        val rvChildList: RecyclerView = view.findViewById(R.id.rv_child_list)
    ) : RecyclerView.ViewHolder(view)
}
