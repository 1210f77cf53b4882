/*
 * Fills each row of a member benefits comparison table from a MemberBenefitItem: an alternating
 * row background, a strip of remote icons, a title with an optional description, and two limit
 * cells, one for VIP users and one for common users. onCreateViewHolder inflates the row layout,
 * and the holder looks up its child views once. onBindViewHolder then rewrites every part of the
 * row for each item. Both limit cells go through setTextInfo, which turns the style string into
 * text, colour and background.
 */
package com.briretec.llm.assistant.main.home.recycleview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MemberBenefitItem
import com.briretec.llm.assistant.main.network.model.MemberBenefitsLimitStyle
import com.briretec.llm.assistant.main.utils.dp2px
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.view.widget.JKUrlImageView

class MemberBenefitsAdapter(
    val dataList: List<MemberBenefitItem>
) :
    BaseQuickAdapter<MemberBenefitItem, MemberBenefitsAdapter.ItemMemberBenefitsViewHolder>(
        dataList
    ) {
    override fun onBindViewHolder(
        holder: ItemMemberBenefitsViewHolder,
        position: Int,
        item: MemberBenefitItem?
    ) {
        // Odd positions get the alternate drawable and even positions get a plain colour, so rows
        // 0, 2 and 4 share one look and rows 1, 3 and 5 the other. Both branches set a background,
        // which overwrites whatever a recycled row showed before.
        if (position % 2 != 0) {
            holder.itemView.setBackgroundResource(R.drawable.ah_aic_member_center_benefits_row_alt_bg)
        } else {
            holder.itemView.setBackgroundColor(context.resources.getColor(R.color.ah_aic_member_center_benefits_row_bg))
        }
        if (item != null) {
            if (item.benefitIcons != null && item.benefitIcons!!.isNotEmpty()) {
                holder.llIcon.visibility = View.VISIBLE
                // Recycled rows still hold the icons of their previous binding
                holder.llIcon.removeAllViews()
                // Each URL gets a new image view 11 dp high whose width follows the loaded image.
                // Every icon except the last gets a 4 dp end gap, so three icons give two gaps.
                for ((index, iconUrl) in item.benefitIcons!!.withIndex()) {
                    val ivIcon = JKUrlImageView(context)
                    ivIcon.setImageUrl(iconUrl)
                    ivIcon.adjustViewBounds = true
                    ivIcon.scaleType = ImageView.ScaleType.FIT_XY
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        11.dp2px()
                    )
                    if (index != item.benefitIcons!!.size - 1) {
                        params.marginEnd = 4.dp2px()
                    }
                    holder.llIcon.addView(ivIcon, params)
                }
            } else {
                holder.llIcon.visibility = View.GONE
            }

            holder.tvTitle.text = item.benefitTitle
            // Blank covers both empty and whitespace-only descriptions. GONE hides the subtitle
            // and lets the row collapse to the title alone.
            if (item.benefitDesc.isBlank()) {
                holder.tvSubTitle.visibility = View.GONE
            } else {
                holder.tvSubTitle.visibility = View.VISIBLE
                holder.tvSubTitle.text = item.benefitDesc
            }

            // Only the golden checkmark style together with the exact text 对号 shows the check
            // image. INVISIBLE, rather than GONE, keeps the hidden view's space so the column
            // stays aligned. The same style with any other text falls to the else branch and is
            // shown as text.
            if (item.vipUserBenefitLimitStyle == MemberBenefitsLimitStyle.GOLDEN_CHECKMARK.value
                && "对号" == item.vipUserBenefitLimitDesc
            ) {
                holder.tvVip.visibility = View.INVISIBLE
                holder.ivVip.visibility = View.VISIBLE
            } else {
                holder.tvVip.visibility = View.VISIBLE
                holder.ivVip.visibility = View.INVISIBLE

                setTextInfo(
                    item.vipUserBenefitLimitDesc,
                    holder.tvVip,
                    item.vipUserBenefitLimitStyle
                )
            }

            // The common-user cell has no image variant, so here setTextInfo draws a checkmark as
            // a text character.
            setTextInfo(
                item.commonUserBenefitLimitDesc,
                holder.tvCommon,
                item.commonUserBenefitLimitStyle
            )
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemMemberBenefitsViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.lay_ah_aic_member_benefits_item, parent, false)
        return ItemMemberBenefitsViewHolder(view)
    }

    /**
     * Each known style sets the text, colour and background together, and clears the background
     * with 0 for every style except the orange badge. A style that matches none of the four
     * branches sets nothing, so the view keeps what it showed from its last binding.
     */
    private fun setTextInfo(text: String?, textView: TextView, textStyle: String?) {
        if (textStyle == MemberBenefitsLimitStyle.COMMON.value) {
            textView.text = text
            textView.setTextColor(context.resources.getColor(R.color.ah_aic_member_center_text_primary))
            textView.setBackgroundResource(0)
        } else if (textStyle == MemberBenefitsLimitStyle.GOLDEN_COLOR.value) {
            textView.text = text
            textView.setTextColor(context.resources.getColor(R.color.ah_aic_member_center_vip_text))
            textView.setBackgroundResource(0)
        } else if (textStyle == MemberBenefitsLimitStyle.GOLDEN_CHECKMARK.value) {
            // The literal is replaced by the √ character. For example, the GOLDEN_CHECKMARK style
            // with 对号 in the common cell shows √ in the VIP colour.
            if (text == "对号") {
                textView.text = "√"
            } else {
                textView.text = text
            }
            textView.setTextColor(context.resources.getColor(R.color.ah_aic_member_center_vip_text))
            textView.setBackgroundResource(0)
        } else if (textStyle == MemberBenefitsLimitStyle.ORANGE_BACKGROUND.value) {
            textView.text = text
            textView.setTextColor(context.resources.getColor(R.color.ah_aic_member_center_text_on_color))
            textView.setBackgroundResource(R.drawable.ah_aic_member_center_orange_badge_bg)
        }
    }

    /**
     * The default constructor arguments resolve every child view once, when the holder is created,
     * so binding never searches the view tree.
     */
    class ItemMemberBenefitsViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val tvSubTitle: TextView = view.findViewById(R.id.tv_sub_title),
        val tvVip: TextView = view.findViewById(R.id.tv_vip),
        val ivVip: ImageView = view.findViewById(R.id.iv_vip),
        val tvCommon: TextView = view.findViewById(R.id.tv_common),
        val llIcon: LinearLayout = view.findViewById(R.id.ll_icon)
    ) : RecyclerView.ViewHolder(view)
}
