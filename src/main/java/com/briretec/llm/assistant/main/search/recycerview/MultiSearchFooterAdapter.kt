/*
 * Builds a single footer that lays out suggested search keys as rows of two tappable chips.
 * BaseSingleItemAdapter holds one HeaderItem that wraps the key list. onCreateViewHolder inflates
 * footer_view_multi_search, and VH casts its root to LinearLayout. Each bind keeps the first two
 * children of that root, removes any rows added before and rebuilds them from the keys. Tapping a
 * chip passes its key and its column, 0 or 1, to onClick.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.chad.library.adapter4.BaseSingleItemAdapter

class MultiSearchFooterAdapter(val searchKeys: List<String>, val onClick: (String, Int) -> Unit) : BaseSingleItemAdapter<MultiSearchFooterAdapter.HeaderItem, MultiSearchFooterAdapter.VH>(
    HeaderItem(searchKeys)
) {
    data class HeaderItem(val searchKeys: List<String>)

    /**
     * Converts dp to pixels by rounding to the nearest whole pixel: 13dp at density 2.75 gives
     * 35.75 + 0.5 = 36.25, which becomes 36.
     */
    fun TextView.setPaddingInDp(leftDp: Int, topDp: Int, rightDp: Int, bottomDp: Int) {
        val scale = context.resources.displayMetrics.density
        val left = (leftDp * scale + 0.5f).toInt()
        val top = (topDp * scale + 0.5f).toInt()
        val right = (rightDp * scale + 0.5f).toInt()
        val bottom = (bottomDp * scale + 0.5f).toInt()
        setPadding(left, top, right, bottom)
    }

    /**
     * The inflated root is cast straight to LinearLayout, so the footer layout's root must be one.
     */
    class VH(view: View, val container: LinearLayout = view as LinearLayout) : RecyclerView.ViewHolder(view)


    override fun onBindViewHolder(holder: VH, item: HeaderItem?) {

        /**
         * Drops rows built by an earlier bind so that binding again doesn't add copies. With 5
         * children, it removes 3 starting at index 2.
         */
        if (holder.container.childCount > 2) {
            val removeCount = holder.container.childCount - 2
            if (removeCount > 0) {
                holder.container.removeViews(2, removeCount)
            }
        }

        /**
         * A null item leaves only the two kept children.
         */
        item?.let {
            val searchKeys = it.searchKeys
            // 每 2 个一行
            searchKeys.chunked(2).forEach { rowItems ->
                val rowLayout = LinearLayout(holder.container.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                }

                // rowIndex is the column within a chunk. With 5 keys, chunked(2) gives rows of 2,
                // 2 and 1 keys, and the lone last chip fills its row alone.
                rowItems.forEachIndexed { rowIndex, key ->
                    val tv = TextView(holder.container.context).apply {
                        text = key
                        textSize = 12f
                        paint.isFakeBoldText = true
                        // The color is looked up by name in the app's package on every bind.
                        val resId = holder.container.context.resources.getIdentifier("token_text_primary", "color", holder.container.context.packageName)
                        setTextColor(
                           ContextCompat.getColor(holder.container.context, resId)
                        )
                        maxLines = 1
                        setBackgroundResource(R.drawable.briretec_aichat_shape_multi_search_suggest_word)
                        setPaddingInDp(13, 13, 13, 13)
                        ellipsize = TextUtils.TruncateAt.END
                        // A zero width with weight 1 splits the row evenly between the chips, and
                        // only the first chip gets a 7dp right margin as the gap.
                        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            weight = 1f
                            if (rowIndex == 0) {
                                setMargins(0, 0, 7.dp2px(), 0)
                            }
                        }
                        // The lambda captures this chip's key and column.
                        setOnClickListener {
                            onClick.invoke(key, rowIndex)
                        }
                    }
                    rowLayout.addView(tv)
                }

                // 添加行到容器
                val rowParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Each row gets 19dp on each side and 9dp below.
                    setMargins(19.dp2px(), 0, 19.dp2px(), 9.dp2px())
                }
                holder.container.addView(rowLayout, rowParams)
            }

        }


    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.footer_view_multi_search, parent, false)
        return VH(itemView)
    }

}
