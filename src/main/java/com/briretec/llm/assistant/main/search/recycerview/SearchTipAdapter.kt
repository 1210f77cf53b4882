/*
 * Lists search suggestion strings, showing each one with the current keyword highlighted and
 * reporting an exposure event as it binds. keyword is mutable and is read at each bind, so rows
 * bound after a change use the new keyword.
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
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.trackExposure
import com.chad.library.adapter4.BaseQuickAdapter

class SearchTipAdapter(
    dataList: List<String>,
    var keyword: String
) : BaseQuickAdapter<String, SearchTipAdapter.ItemSearchTipViewHolder>(dataList) {

    /**
     * The highlight color is token_text_secondary, resolved by name at runtime. trackExposure runs
     * on every bind, so a row that scrolls out and is bound again is reported again, each time
     * with its adapter position as index.
     */
    override fun onBindViewHolder(holder: ItemSearchTipViewHolder, position: Int, item: String?) {
        holder.tvSearchTip.text = TextHeightLight.matcherSearchTitle(
            item, mutableListOf(keyword),
            ContextCompat.getColor(context,
                context.resources.getIdentifier("token_text_secondary", "color", context.packageName)
            ), false, false
        )
        trackExposure(
            page = "/BrireTecMall.ali_dr.sug",
            arg1 = "/BrireTecMall.ali_dr.sug_suggest_exp",
            spm = "a2jk0e.sug.suggest.exp",
            paramsBuilder = {
                put("index", position.toString())
            }
        )
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ItemSearchTipViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tip, parent, false)
        return ItemSearchTipViewHolder(view)
    }

    class ItemSearchTipViewHolder(
        view: View,
        val tvSearchTip: TextView = view.findViewById(R.id.tv_search_tip)
    ) : RecyclerView.ViewHolder(view)
}
