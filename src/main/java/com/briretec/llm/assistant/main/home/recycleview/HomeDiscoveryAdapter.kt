/*
 * Shows discovery entries as list rows, each with a title and either a trailing arrow or a remote
 * icon. The base adapter holds the list, creates rows through onCreateViewHolder and fills them
 * through onBindViewHolder. The holder looks up its child views once, so binding only sets text
 * and visibility.
 */
package com.briretec.llm.assistant.main.home.recycleview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.DiscoveryItem
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.view.widget.JKUrlImageView

/**
 * 发现栏目Adapter
 */
class HomeDiscoveryAdapter(dataList: MutableList<DiscoveryItem>) :
    BaseQuickAdapter<DiscoveryItem, HomeDiscoveryAdapter.ItemDiscoveryViewHolder>(dataList) {
    /**
     * The default parameter values run findViewById when only the view is passed, so every holder
     * finds its children when it is constructed.
     */
    class ItemDiscoveryViewHolder(
        view:View,
        val tvContent: TextView = view.findViewById(R.id.item_home_discovery_text),
        val ivArrow: ImageView = view.findViewById(R.id.item_home_discovery_arrow),
        val ivIcon: JKUrlImageView = view.findViewById(R.id.item_home_discovery_icon)
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemDiscoveryViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_discovery, parent, false)
        return ItemDiscoveryViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ItemDiscoveryViewHolder,
        position: Int,
        item: DiscoveryItem?
    ) {
        // A null item leaves the title null, fails the type check below and gets the arrow layout.
        holder.tvContent.text = item?.title
        // Each branch sets both visibilities explicitly, because a recycled holder keeps whatever
        // state the previous item left on it.
        if (item?.type == "questionnaire") {
            holder.ivArrow.visibility = View.GONE
            val icon = item.icon
            // A null or empty icon URL hides the icon as well, so a questionnaire row can show
            // neither an arrow nor an icon.
            if (!icon.isNullOrEmpty()) {
                holder.ivIcon.setImageUrl(icon)
                holder.ivIcon.visibility = View.VISIBLE
            } else {
                holder.ivIcon.visibility = View.GONE
            }
        } else {
            holder.ivArrow.visibility = View.VISIBLE
            holder.ivIcon.visibility = View.GONE
        }
    }
}
