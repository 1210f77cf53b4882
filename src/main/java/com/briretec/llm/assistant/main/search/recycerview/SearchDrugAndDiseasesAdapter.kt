/*
 * Shows search results as a list that mixes first-letter header rows with drug or disease rows. An
 * item whose nodeName is null or blank becomes a header, and any other item becomes a content row.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. The row's tag records which kind of row it is, and the click listener
 * has to be set before rows are bound for those rows to respond.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesItem
import com.chad.library.adapter4.BaseQuickAdapter

class SearchDrugAndDiseasesAdapter(dataList: List<SearchDrugAndDiseasesItem>, val isShowArrow: Boolean = true, val contentBackColor: Int = Color.WHITE) : BaseQuickAdapter<SearchDrugAndDiseasesItem, RecyclerView.ViewHolder>(dataList) {


    /**
     * Returns 100 for header rows and 2 for content rows. For example, nodeName "  " gives 100 and
     * "Aspirin" gives 2. onCreateViewHolder checks only for 100, so any other code produces a
     * content row.
     */
    override fun getItemViewType(
        position: Int,
        list: List<SearchDrugAndDiseasesItem>
    ): Int {
        return if (list[position].nodeName.isNullOrBlank()) {
            //首字母类型
            100
        } else {
            //内容类型
            2
        }
    }


    class ItemCharViewHolder(view: View, val tvTitle: TextView = view.findViewById(R.id.tv_title)) : RecyclerView.ViewHolder(view)

    class ItemSearchDrugAndDiseasesViewHolder(view: View,
                                              val tvTitle: TextView = view.findViewById(R.id.tv_title),
                                              val vLine: View = view.findViewById(R.id.v_line),
                                              val ivArrow: TextView = view.findViewById(R.id.iv_arrow),
                                              val clickArea: View = view.findViewById(R.id.click_area)) :
        RecyclerView.ViewHolder(view)


    private var onCustomItemClickListener: OnItemClickListener<SearchDrugAndDiseasesItem>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: SearchDrugAndDiseasesItem?) {
        if (holder is ItemSearchDrugAndDiseasesViewHolder) {
            // The divider is hidden only on the last position, so with 10 items only position 9
            // has none. INVISIBLE keeps the divider's space, so every row keeps the same height.
            holder.vLine.visibility = if (itemCount - 1 == position) View.INVISIBLE else View.VISIBLE
            holder.tvTitle.text = item?.nodeName
            holder.ivArrow.visibility = if (isShowArrow) View.VISIBLE else View.INVISIBLE
            // The tag is false for content rows and true for header rows, so code holding only the
            // view can tell the two kinds apart.
            holder.itemView.tag = false
            //设置默认背景色
            if(contentBackColor != Color.WHITE){
                    holder.itemView.setBackgroundColor(contentBackColor)
            }
            // The listener is read when the row is bound, so a listener set later reaches only
            // rows bound after that. A click reports the adapter, the clicked view and the
            // position captured at this bind.
            if(onCustomItemClickListener != null){
                holder.clickArea.setOnClickListener {
                    onCustomItemClickListener?.onClick(this,it,position)
                }
            }
        } else if(holder is ItemCharViewHolder){
            holder.tvTitle.text = item?.firstEnWord
            // The header colour is looked up by name in the app's own package on each bind, not
            // through a compiled R reference.
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    holder.itemView.context.resources.getIdentifier("token_bg_elevated", "color", holder.itemView.context.packageName)
                )
            )
            holder.itemView.tag = true
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 100) {
            //加载首字母item
            ItemCharViewHolder(LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_diseases_title_item, parent, false))
        } else {
            //加载诊疗item
            ItemSearchDrugAndDiseasesViewHolder(LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_drug_and_diseases_title_item, parent, false))
        }
    }

    fun setOnCustomItemClickListener(listener: OnItemClickListener<SearchDrugAndDiseasesItem>) {
        onCustomItemClickListener = listener
    }
}
