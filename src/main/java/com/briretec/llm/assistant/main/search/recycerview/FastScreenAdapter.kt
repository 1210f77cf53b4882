/*
 * Shows a list of ScreenInnerOutData entries as text chips styled by each item's isSelect flag.
 * onCreateViewHolder inflates one row layout and the holder caches its tv_item TextView.
 * onBindViewHolder then writes the name and picks the text colour and background for the selected
 * or unselected state.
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
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.chad.library.adapter4.BaseQuickAdapter

class FastScreenAdapter(list: MutableList<ScreenInnerOutData>) :
    BaseQuickAdapter<ScreenInnerOutData, FastScreenAdapter.FastScreenViewHolder>(list) {
    override fun onBindViewHolder(
        holder: FastScreenViewHolder,
        position: Int,
        item: ScreenInnerOutData?
    ) {
        // A null item leaves the recycled row showing whatever it held before.
        item?.let {
            holder.tvItem.text = it.name
            // Both branches set the text colour and the background, so a recycled row never keeps
            // the other state's styling.
            if (it.isSelect) {
                holder.tvItem.setTextColor(ContextCompat.getColor(context,R.color.token_brand))
                holder.itemView.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
            } else {
                // The unselected colour is looked up by resource name at run time instead of
                // through R.color.
                val col = context.resources.getIdentifier("token_text_primary", "color",context.packageName)
                holder.tvItem.setTextColor(ContextCompat.getColor(context,col))
                holder.itemView.setBackgroundResource(R.drawable.briretec_aichat_shape_solidf7f7fa_corner6)
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): FastScreenViewHolder {
        return FastScreenViewHolder(LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_fast_search_screen_item, parent, false))
    }


    class FastScreenViewHolder(
        view: View,
        val tvItem: TextView = view.findViewById(R.id.tv_item)
    ) : RecyclerView.ViewHolder(view)
}
