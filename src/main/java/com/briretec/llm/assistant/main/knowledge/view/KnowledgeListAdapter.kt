/*
 * Shows a list of strings as selectable rows and highlights the single row whose index equals
 * selectPosition. The default of -1 matches no adapter position, so nothing is highlighted until a
 * row is chosen. handleSelectPosition stores the new index and redraws every row, and
 * onBindViewHolder then picks the highlighted or plain style for each row.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.chad.library.adapter4.BaseQuickAdapter

class KnowledgeListAdapter(
    list:List<String>,
    var selectPosition:Int = -1
):BaseQuickAdapter<String,KnowledgeListAdapter.ItemKnowledgeViewHolder>
(list) {

    /**
     * 处理选中项
     */
    fun handleSelectPosition(pop:Int){
        // The old highlighted row has to be reset as well, so a full refresh redraws both the old
        // and new rows.
        selectPosition = pop
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ItemKnowledgeViewHolder,
        position: Int,
        item: String?
    ) {
        holder.tvKnowledgeText.text = item
        // Both branches set the background and the text color, so a recycled view never keeps the
        // highlight from another position.
        if(position == selectPosition){
            holder.itemView.setBackgroundResource(
                R.drawable.ah_aic_shape_solideefcf4_corner6
            )
            holder.tvKnowledgeText.setTextColor(
                context.resources.getColor(
                    R.color.ah_aic_color_theme_green
                )
            )
        }else{
            holder.tvKnowledgeText.setTextColor(
                context.resources.getColor(R.color.ah_aic_color_222222)
            )
            holder.itemView.setBackgroundColor(
                context.resources.getColor(R.color.white)
            )
        }

    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemKnowledgeViewHolder {
        val itemView: View= LayoutInflater.from(context).inflate(
            R.layout.lay_ah_aic_knowledge_base_select_item,
            parent,
            false)
        return ItemKnowledgeViewHolder(itemView)
    }

    /**
     * The text view is looked up once, when the holder is built, and reused on each bind.
     */
    class ItemKnowledgeViewHolder(
        view:View,
        val tvKnowledgeText : TextView = view.findViewById(R.id.tv_knowledge_text)
    ):RecyclerView.ViewHolder(view)

}
