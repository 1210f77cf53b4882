/*
 * Lists payment methods, each row with an icon, a name and a selection mark. The adapter keeps one
 * selected position, which starts at the first entry and changes through setSelect. setSelect
 * redraws every row.
 */
package com.briretec.llm.assistant.main.home.recycleview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.PayMethodItem
import com.chad.library.adapter4.BaseQuickAdapter

class PayMethodAdapter(
    val dataList: List<PayMethodItem>
) :
    BaseQuickAdapter<PayMethodItem, PayMethodAdapter.ItemPayMethodViewHolder>(
        dataList
    ) {

    private var selectPosition = 0

    fun setSelect(position: Int) {
        this.selectPosition = position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ItemPayMethodViewHolder,
        position: Int,
        item: PayMethodItem?
    ) {
        if (item != null) {
            // Only the two codes shown map to icons. Any other code leaves the image view as it
            // was, including an icon from a previous binding.
            when (item.payTypeCode) {
                "ALIPAY" -> {
                    holder.ivPayMethod.setImageResource(R.drawable.ah_aic_icon_alipay)
                }

                "WECHAT" -> {
                    holder.ivPayMethod.setImageResource(R.drawable.ah_aic_icon_wxpay)
                }
            }
            holder.tvPayMethod.text = item.payTypeName
        }

        // This line sits outside the null check, so even a row with no item gets its selection
        // state. The mark is toggled through the view's selected state rather than by swapping
        // images, and every bind updates it.
        holder.ivPayMethodSelect.isSelected = position == selectPosition
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemPayMethodViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.lay_ah_aic_pay_method_item, parent, false)
        return ItemPayMethodViewHolder(view)
    }

    class ItemPayMethodViewHolder(
        view: View,
        val ivPayMethod: ImageView = view.findViewById(R.id.iv_pay_method),
        val tvPayMethod: TextView = view.findViewById(R.id.tv_pay_method),
        val ivPayMethodSelect: ImageView = view.findViewById(R.id.iv_pay_method_select)
    ) : RecyclerView.ViewHolder(view)
}
