/*
 * Lists HistoryInfoItem entries as one-line titles. Each bind resets the row's background and
 * state and pulls an optional keyword out of the item's JSON searchMsg. It then hands the history
 * type, content, article title and keyword to DrawerHistoryTitleHelper.resolveDisplayTitle, which
 * picks the shown text. The holder caps the title's width once, when it is created.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.home.DrawerHistoryTitleHelper
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.get_gson
import com.chad.library.adapter4.BaseQuickAdapter

class MineSearchHistoryAdapter(val data:MutableList<HistoryInfoItem>):BaseQuickAdapter<HistoryInfoItem, MineSearchHistoryAdapter.ItemSearchHistoryViewHolder>(data) {
    override fun onBindViewHolder(holder: ItemSearchHistoryViewHolder, position: Int, item: HistoryInfoItem?) {
        // Resetting the selector background and clearing pressed and selected stops a recycled row
        // from showing its previous item's highlight.
        holder.itemView.background = holder.itemView.context.getDrawable(R.drawable.ah_aic_mine_history_item_bg_selector)
        holder.itemView.isPressed = false
        holder.itemView.isSelected = false
        // A null item or null searchMsg yields a null keyword. A searchMsg that is not valid JSON
        // for KeywordInfo makes Gson throw, and nothing here catches it.
        val keywordInfo = item?.searchMsg?.let { get_gson().fromJson(it, KeywordInfo::class.java) }
        val keyword = keywordInfo?.keyword

        holder.tvSearchHistoryKeyword.text = DrawerHistoryTitleHelper.resolveDisplayTitle(
            item?.historyType,
            item?.content,
            item?.articleTitle,
            keyword
        )

    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ItemSearchHistoryViewHolder {
        return ItemSearchHistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_mine_search_history, parent, false)
        )
    }


    class ItemSearchHistoryViewHolder(
        view: View,
        val tvSearchHistoryKeyword: TextView = view.findViewById<TextView>(R.id.tv_search_history_keyword).apply {
            /**
             * The width limit is the display width from DisplayMetrics.getwidthPixels minus 60dp,
             * converted by dp2px.
             */
            maxWidth =DisplayMetrics.getwidthPixels(context.resources.displayMetrics) - dp2px(60)
        }
    ) : RecyclerView.ViewHolder(view)



}
