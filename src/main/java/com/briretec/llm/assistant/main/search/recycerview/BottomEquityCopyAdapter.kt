/*
 * Adapter that shows one fixed footer row. The row shows the given tip, or a login prompt built
 * with SpanUtils when the tip is blank, and the whole row passes taps to the supplied listener.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.chad.library.adapter4.BaseSingleItemAdapter

class BottomEquityCopyAdapter(tip: String, clickListener: View.OnClickListener) :
    BaseSingleItemAdapter<BottomEquityCopyAdapter.EquityCopyItem, BottomEquityCopyAdapter.EquityCopyViewHolder>(EquityCopyItem(tip, clickListener)) {

    override fun onBindViewHolder(holder: EquityCopyViewHolder, item: EquityCopyItem?) {
        item?.let {
            // isBlank treats empty and whitespace-only tips alike, so both fall back to the fixed
            // prompt.
            if (it.value.isBlank()) {
                SpanUtils.with(holder.tvTip).append("登录").setBold().append("后").appendSpace(10).append("可查看全部内容").create()
            } else {
                holder.tvTip.text = it.value
            }
            // The listener is set on itemView, so a tap anywhere on the row triggers it, not only
            // a tap on the text.
            holder.itemView.setOnClickListener(it.clickListener)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): EquityCopyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_equity_copy_item, parent, false)
        return EquityCopyViewHolder(view)
    }

    data class EquityCopyItem(val value: String, val clickListener: View.OnClickListener)

    class EquityCopyViewHolder(
        view: View,
        val tvTip: TextView = view.findViewById(R.id.tv_tip)
    ) : RecyclerView.ViewHolder(view)

}
