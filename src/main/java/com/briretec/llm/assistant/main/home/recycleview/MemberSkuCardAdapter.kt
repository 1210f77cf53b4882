/*
 * Shows purchasable membership packages as a row of cards, each with a name, a price in two font
 * sizes, a struck-through original price and an optional corner tag, and highlights one card as
 * selected. The selection lives only in selectPosition, which starts at the first card. setSelect
 * changes it and redraws all cards, and onBindViewHolder compares each position against it.
 */
package com.briretec.llm.assistant.main.home.recycleview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MemberBenefitCard
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.chad.library.adapter4.BaseQuickAdapter

class MemberSkuCardAdapter(
    val dataList: List<MemberBenefitCard>
) : BaseQuickAdapter<MemberBenefitCard, MemberSkuCardAdapter.ItemMemberSkuCardViewHolder>(
    dataList
) {
    /**
     * This value is not checked against the list size. A value that matches no position leaves
     * every card in the unselected look.
     */
    private var selectPosition = 0

    fun setSelect(position: Int) {
        selectPosition = position
        // Every card is rebound because both the previously selected card and the newly selected
        // one need new backgrounds.
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemMemberSkuCardViewHolder, position: Int, item: MemberBenefitCard?) {
        holder.tvCardName.text = item?.packageName ?: ""
        // Only a price string that is present and has no dot takes this branch. A null price gives
        // null here, not false, so it goes to the else branch, where it becomes 0.00.
        if (item?.packagePayPrice?.contains(".") == false) {
            SpanUtils.with(holder.tvCardPrice)
                .append("¥ ").setFontSize(13, true).setBold()
                .append(item?.packagePayPrice ?: "0.00")
                .setFontSize(28, true).setBold()
                .create()
        } else {
            // The integer part is large and the fraction small: 19.9 renders as ¥ 19 at size 28
            // and .9 at size 13, and a null price renders as ¥ 0 with .00. Only the text between
            // the first and second dot is kept as the fraction.
            SpanUtils.with(holder.tvCardPrice)
                .append("¥ ").setFontSize(13, true).setBold()
                .append((item?.packagePayPrice ?: "0.00").split(".")[0])
                .setFontSize(28, true).setBold()
                .append(".${(item?.packagePayPrice ?: "0.00").split(".")[1]}")
                .setFontSize(13, true).setBold()
                .create()
        }
        holder.tvCardOriginalPrice.text = "¥${item?.packageShowPrice ?: ""}"

        //调整宽度
        var marginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // The width is a fixed share of the screen: a screen 1080 px wide gives 307 px after
        // truncation. The last card gets no end margin, so spacing appears only between cards.
        marginLayoutParams.width = (getScreenWidth() * 0.285).toInt()
        if (position != itemCount - 1) {
            marginLayoutParams.marginEnd = 12.dp2px()
        } else {
            marginLayoutParams.marginEnd = 0
        }
        holder.itemView.layoutParams = marginLayoutParams
        if (position == selectPosition) {
            holder.itemView.setBackgroundResource(R.drawable.ah_aic_back_member_sku_card_select)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.ah_aic_member_center_sku_card_default_bg)
        }

        //角标显示
        if (item!!.headTag == null || item.headTag!!.isBlank()) {
            holder.tvHeadTag.visibility = View.INVISIBLE
        } else {
            holder.tvHeadTag.visibility = View.VISIBLE
            holder.tvHeadTag.text = item.headTag
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemMemberSkuCardViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.lay_ah_aic_member_sku_card_item, parent, false)
        return ItemMemberSkuCardViewHolder(view)
    }

    class ItemMemberSkuCardViewHolder(
        view: View,
        val tvCardName: TextView = view.findViewById(R.id.tv_card_name),
        val tvCardPrice: TextView = view.findViewById(R.id.tv_card_price),
        val tvHeadTag: TextView = view.findViewById(R.id.tv_head_tag),
        val tvCardOriginalPrice: TextView = view.findViewById<TextView>(R.id.tv_card_original_price)
            .apply {
                /**
                 * The flag is added once, when the holder is created, so every later binding keeps
                 * the strike-through.
                 */
                this.paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
    ) : RecyclerView.ViewHolder(view)
}
