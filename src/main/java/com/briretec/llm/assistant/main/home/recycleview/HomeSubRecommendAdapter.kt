/*
 * Binds a list of strings into RecyclerView rows, each showing its string in a text view plus a
 * divider that is hidden on the first row. BaseQuickAdapter drives both overrides:
 * onCreateViewHolder inflates a row and caches its views, and onBindViewHolder fills that holder
 * for each position.
 */
package com.briretec.llm.assistant.main.home.recycleview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.chad.library.adapter4.BaseQuickAdapter

class HomeSubRecommendAdapter(
    dataList: List<String>

) : BaseQuickAdapter<String, HomeSubRecommendAdapter.ItemRecommendViewHolder>(dataList) {


    override fun onBindViewHolder(
        holder: ItemRecommendViewHolder,
        position: Int,
        item: String?
    ) {
        // Both views are set on every bind because holders are recycled, so a holder that was row
        // 0 needs the else branch to show its divider again; INVISIBLE rather than GONE keeps the
        // first row the same height as the others.
        holder.tvContent.text = item

        //第一个item不显示分割线
        holder.divider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemRecommendViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_home_sub_recommend_item, parent, false)

        return ItemRecommendViewHolder(view)
    }

    /**
     * Both child views are looked up once, through default parameter values, so binding does no
     * view lookups.
     */
    class ItemRecommendViewHolder(
        view: View,
        val tvContent: TextView = view.findViewById(R.id.item_home_sub_recommend_text),
        val divider: View = view.findViewById(R.id.item_home_sub_recommend_divider)
    ) : RecyclerView.ViewHolder(view)


}
