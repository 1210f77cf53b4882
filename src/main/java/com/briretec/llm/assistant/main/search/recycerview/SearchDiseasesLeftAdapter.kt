/*
 * Shows a column of node names in which one row at a time is drawn as selected. choosePosition
 * holds the selected index: it starts from the constructor value, which is 0 by default, and
 * setSelectPosition replaces it. Each bind picks a background and text color from two checks:
 * whether the row is the selected one, and whether it is row 0. Row 0 gets drawable backgrounds,
 * while later rows get plain colors looked up by resource name.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.chad.library.adapter4.BaseQuickAdapter

class SearchDiseasesLeftAdapter(dataList: List<SearchDrugAndDiseasesItem>, private var choosePosition: Int = 0) : BaseQuickAdapter<SearchDrugAndDiseasesItem, SearchDiseasesLeftAdapter.ItemSearchDrugAndDiseasesViewHolder>(dataList) {

    class ItemSearchDrugAndDiseasesViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
    ) : RecyclerView.ViewHolder(view)

    /**
     * Any index is accepted. If the value matches no row, every row is drawn unselected.
     * notifyDataSetChanged rebinds all rows, so the previously selected row also loses its
     * highlight.
     */
    fun setSelectPosition(pop : Int) {
        choosePosition = pop
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ItemSearchDrugAndDiseasesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_diseases_title_item, parent, false)
        return ItemSearchDrugAndDiseasesViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemSearchDrugAndDiseasesViewHolder, position: Int, item: SearchDrugAndDiseasesItem?) {
        holder.tvTitle.text = item?.nodeName
        // For example, with choosePosition 2, row 2 gets the elevated background and brand text
        // color. Row 0 gets its unselected drawable, and rows 1 and 3 get the subtle color, all
        // with secondary text.
        if (position == choosePosition) {
            if (position == 0) {
                holder.itemView.setBackgroundResource(R.drawable.ah_aic_shape_solidffffff_topleftcorner15)
            } else {
                // getIdentifier resolves the color by name at runtime and returns 0 when no color
                // resource has that name.
                val colorResId = holder.itemView.context.resources.getIdentifier("token_bg_elevated", "color", holder.itemView.context.packageName)
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, colorResId))
            }
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.token_brand))
        } else {
            if (position == 0) {
                holder.itemView.setBackgroundResource(R.drawable.ah_aic_shape_solidf8f8f8_topleftcorner15)
            } else {
                val colorResId = holder.itemView.context.resources.getIdentifier("token_bg_subtle", "color", holder.itemView.context.packageName)
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, colorResId))
            }
            // Every unselected row uses the same secondary text color, whatever its position.
            val colorResId = holder.itemView.context.resources.getIdentifier(
                "token_text_secondary", "color", holder.itemView.context.packageName
            )
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, colorResId))

        }
    }

}
