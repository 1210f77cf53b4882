/*
 * Binds OptionItem entries to rows that each hold a single CheckBox, showing the item's content as
 * the label and its selected flag as the check state. The holder finds the CheckBox once, when it
 * is created, and each bind overwrites both values.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.feedback.OptionItem
import com.chad.library.adapter4.BaseQuickAdapter

class LikesOptionAdapter(val data:MutableList<OptionItem>): BaseQuickAdapter<OptionItem,LikesOptionAdapter.ItemSearchHistoryViewHolder>(data){
    override fun onBindViewHolder(holder: ItemSearchHistoryViewHolder, position: Int, item: OptionItem?) {
        // A null item or null content gives an empty label, and a null item or null selected gives
        // an unchecked box, so recycled rows are fully reset.
        holder.tvContent.text = item?.content?:""
        holder.tvContent.isChecked = item?.selected?:false
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ItemSearchHistoryViewHolder {
        return ItemSearchHistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_likes_option, parent, false)
        )
    }


    class ItemSearchHistoryViewHolder(
        view: View,
        val tvContent: CheckBox = view.findViewById(R.id.item_likes_option)
    ) : RecyclerView.ViewHolder(view)
}
