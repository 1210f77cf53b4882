/*
 * Lists search history entries. For each entry it shows the keyword stored inside that entry's
 * searchMsg string, which holds JSON.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.utils.get_gson
import com.chad.library.adapter4.BaseQuickAdapter

class SearchHistoryAdapter(data: List<HistoryInfoItem>,
                          var isShowDelete: Boolean = false) :
    BaseQuickAdapter<HistoryInfoItem, SearchHistoryAdapter.ItemSearchHistoryViewHolder>(data) {

    class ItemSearchHistoryViewHolder(view : View,
                                      val tvSearchHistoryKeyword: TextView = view.findViewById<TextView>(R.id.tv_search_history_keyword))
        : RecyclerView.ViewHolder(view)


    var delClick: ((Int, HistoryInfoItem) -> Unit)? = null
    val data: List<HistoryInfoItem> = data

    /**
     * Parses searchMsg with Gson into KeywordInfo on every bind and shows only its keyword. A null
     * item, a null searchMsg or a null keyword all give empty text.
     */
    override fun onBindViewHolder(
        holder: ItemSearchHistoryViewHolder,
        position: Int,
        item: HistoryInfoItem?
    ) {
        //解析json
        holder.tvSearchHistoryKeyword.text = item?.searchMsg?.let { get_gson().fromJson(it, KeywordInfo::class.java) }?.keyword ?: ""
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemSearchHistoryViewHolder {
        // Inflates with the parent's context rather than the context argument. attachToRoot is
        // false because RecyclerView attaches the row itself.
        return ItemSearchHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false))
    }
}
