/*
 * Shows each discovery item's title in a list row and sends an exposure event for that row's
 * position each time it is bound. onCreateViewHolder inflates item_search_find for each holder,
 * and the holder looks up its text view once. Binding then only sets the title and calls
 * trackExposure.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.DiscoveryItem
import com.briretec.llm.assistant.main.utils.trackExposure
import com.chad.library.adapter4.BaseQuickAdapter

class MultiSearchFindAdapter(dataList: MutableList<DiscoveryItem>) :
    BaseQuickAdapter<DiscoveryItem, MultiSearchFindAdapter.ItemSearchFindViewHolder>(dataList) {

    override fun onBindViewHolder(
        holder: ItemSearchFindViewHolder,
        position: Int,
        item: DiscoveryItem?
    ) {
        // The item is nullable, so a missing item or title passes null, which leaves the TextView
        // empty.
        holder.tvSearchInfo.text = item?.title
        // This fires on every bind, so a row that is recycled and bound again reports again. The
        // index is the adapter position as text, so the third row sends "2".
        trackExposure(
            "/BrireTecMall.ali_dr.sug",
            "/BrireTecMall.ali_dr.sug_example_exp",
            spm = "a2jk0e.sug.example.exp",
            paramsBuilder = {
                put("index", position.toString())
            }
        )
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemSearchFindViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_find, parent, false)
        return ItemSearchFindViewHolder(itemView)
    }

    class ItemSearchFindViewHolder(
        view: View,
        val tvSearchInfo: TextView = view.findViewById(R.id.tv_search_info)
    ) : RecyclerView.ViewHolder(view)
}
