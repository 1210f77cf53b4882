/*
 * Binds share entries to fixed-width cells in a horizontal list and spreads them evenly across the
 * list's inner width. Each bind shows either an icon-font glyph or an image, routes the cell's tap
 * to the click callback, and sets the cell's width and margins. The spacing is computed by
 * getLayoutInfo and cached per pair of item count and width. setState flips every entry's enabled
 * flag, while submitList swaps in the caller's list; both redraw every cell.
 */
package com.briretec.llm.assistant.main.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth

// 专门用于分享项的适配器
class ShareAdapter(
    private var items: MutableList<ShareMenuItem>,
    private val onItemClick: (ShareMenuItem) -> Unit
) : RecyclerView.Adapter<ShareAdapter.ViewHolder>() {

    // ViewHolder 定义
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val ivIconFont: IconFont = itemView.findViewById(R.id.ivIconFont)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

        /**
         * An icon-font resource wins over the image icon; the other view is set to GONE so a
         * recycled cell never shows both.
         */
        fun bind(item: ShareMenuItem) {
            if (item.iconFontRes != null) {
                ivIconFont.setText(item.iconFontRes)
                // Without a tint resource, the color falls back to the primary text color, so a
                // recycled cell never keeps an earlier tint.
                item.iconTintColorRes?.also {
                    ivIconFont.setTextColor(ContextCompat.getColor(ivIconFont.context, it))
                } ?: kotlin.run {
                    ivIconFont.setTextColor(ContextCompat.getColor(ivIconFont.context, R.color.token_text_primary))
                }

                ivIconFont.visibility = View.VISIBLE
                ivIcon.visibility = View.GONE
            } else {
                ivIcon.setImageResource(item.icon)
                ivIcon.visibility = View.VISIBLE
                ivIconFont.visibility = View.GONE
            }
            tvTitle.text = item.title
        }
    }

    // 缓存计算后的布局信息
    private var cachedLayoutInfo: LayoutInfo? = null
    /**
     * Together with cachedItemCount, this is the key for cachedLayoutInfo; a change in either
     * value forces a recomputation.
     */
    private var cachedAvailableWidth: Int = 0
    private var cachedItemCount: Int = 0

    data class LayoutInfo(val itemWidth: Int, val spacing: Int)

    companion object {
        private const val ITEM_WIDTH_DP = 50        // 单个 item 宽度
        private const val MIN_ITEM_SPACING_DP = 7  // 最小间距
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_share, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The listener is set again on every bind, so a recycled cell always reports the item it
        // currently shows.
        holder.itemView.click {
            onItemClick(item)
        }

        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams

        // A cell that is not yet attached to a RecyclerView uses the screen width in place of the
        // list's inner width.
        val parentRv = holder.itemView.parent
        val availableWidth = if (parentRv is RecyclerView) {
            parentRv.width - parentRv.paddingLeft - parentRv.paddingRight
        } else {
            getScreenWidth()
        }

        val layoutInfo = getLayoutInfo(items.size, availableWidth)

        layoutParams.width = layoutInfo.itemWidth
        // Only the first cell gets a left margin and every cell gets a right one, so n cells have
        // n+1 gaps, matching spacingCount.
        layoutParams.leftMargin = if (position == 0) {
            layoutInfo.spacing
        } else {
            0
        }
        layoutParams.rightMargin = layoutInfo.spacing
        if (item.isEnable) {
            holder.itemView.isEnabled = true
            holder.itemView.alpha = 1f
        } else {
            holder.itemView.isEnabled = false
            holder.itemView.alpha = 0.5f
        }

    }

    override fun getItemCount(): Int = items.size

    // 提取布局计算逻辑（缓存 + 避免除零）
    private fun getLayoutInfo(itemCount: Int, availableWidth: Int): LayoutInfo {
        // 使用缓存避免重复计算
        return cachedLayoutInfo?.takeIf { cachedAvailableWidth == availableWidth && cachedItemCount == itemCount }
            ?: run {
                val minSpacingPx = MIN_ITEM_SPACING_DP.dp2px()
                val itemWidthPx = ITEM_WIDTH_DP.dp2px()

                val info = if (itemCount <= 1) {
                    // 单个或零个项目，居中对齐
                    val singleSpacing = (availableWidth - itemWidthPx) / 2
                    // Centres the cell; e.g. at density 1, a 360px width gives (360-50)/2 = 155px
                    // on each side, but never less than 7dp.
                    val safeSpacing = if (singleSpacing >= minSpacingPx) singleSpacing else minSpacingPx
                    LayoutInfo(itemWidthPx, safeSpacing)
                } else {
                    // 多个项目，均匀分布
                    // spacing 数量 = item 数量 + 1（包括左、中、右）
                    val totalSpacing = availableWidth - (itemCount * itemWidthPx)
                    val spacingCount = itemCount + 1
                    // Integer division drops the remainder. At density 1, 4 items in 360px leave
                    // 160px over 5 gaps, or 32px each. 8 items leave -40px, so the clamp below
                    // forces 7dp gaps and the row grows wider than the list.
                    val itemSpacing = totalSpacing / spacingCount

                    // 保证最小间距
                    val safeSpacing = if (itemSpacing >= minSpacingPx) itemSpacing else minSpacingPx
                    LayoutInfo(itemWidthPx, safeSpacing)
                }

                // 缓存结果
                cachedLayoutInfo = info
                // The key is stored together with the result so that later binds with the same
                // count and width reuse it.
                cachedAvailableWidth = availableWidth
                cachedItemCount = itemCount
                info
            }
    }

    /**
     * Changes the ShareMenuItem objects themselves, so the list the caller passed in sees the new
     * flags too.
     */
    fun setState(state: Boolean) {
        items.forEach { item ->
            item.isEnable = state
        }
        notifyDataSetChanged()
    }

    fun submitList(items: MutableList<ShareMenuItem>) {
        // Keeps a reference to the caller's list rather than a copy, so later changes to that list
        // show up on the next redraw.
        this.items = items
        notifyDataSetChanged()
    }
}
