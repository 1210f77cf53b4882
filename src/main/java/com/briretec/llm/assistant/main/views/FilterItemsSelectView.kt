/*
 * Lays out one horizontal row of checkbox filters from a SearchFilterItem list and records which
 * are checked. submit rebuilds the row: it resets the mode and the selection, adds one checkbox
 * per item with a fixed-width gap view between neighbours, and sizes each box from the screen
 * width. Each checkbox's listener keeps selectedList in step and, in single-select mode, unchecks
 * the others. getSelectedItems hands out that same list.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import kotlin.math.max

class FilterItemsSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var isMultiSelect = false
    /**
     * Holds items in the order they were checked. This is the list getSelectedItems returns, not a
     * copy.
     */
    private val selectedList = mutableListOf<SearchFilterItem>()

    init {
        orientation = HORIZONTAL
        setPadding(20.dp2px(), 0, 20.dp2px(), 0)
    }

    private fun createDivider(width: Int): android.view.View {
        val divider = View(context)
        divider.layoutParams = LayoutParams(width, 0)
        return divider
    }

    private fun createItem(filter: SearchFilterItem): android.view.View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_search_input_filter_item, null, false) as CheckBox
        view.text = filter.name
        view.setOnCheckedChangeListener { un, boo ->
            if (boo) {
                if (!isMultiSelect) {
                    // 取消其他选中态
                    selectedList.clear()
                    for (idx in 0 until childCount) {
                        val item = getChildAt(idx)
                        if (item is CheckBox && item != un) {
                            item.isChecked = false
                        }
                    }
                }
                // 加粗字体
                view.setTypeface(null, Typeface.BOLD)
                // The tag is set after the listener is attached, but it is in place before any
                // check change can fire.
                selectedList.add(un.tag as SearchFilterItem)
            } else {
                selectedList.remove(un.tag as SearchFilterItem)
                // 恢复字体
                view.setTypeface(null, Typeface.NORMAL)
            }
        }
        view.tag = filter
        return view
    }

    private fun measureItemWidth(): Int {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_search_input_filter_item, null, false) as CheckBox
        view.text = "专家共识"
        // Measuring with zero specs lets the sample text take its natural width, and 8dp is added
        // on top.
        view.measure(0, 0)
        return view.measuredWidth + 8.dp2px()
    }

    fun submit(list: List<SearchFilterItem>, isMultiSelect: Boolean) {
        this.isMultiSelect = isMultiSelect
        selectedList.clear()
        this.removeAllViews()
        val space = 9.dp2px()
        val itemViewWidth = DisplayMetrics.getwidthPixels(context.resources.displayMetrics) - 20.dp2px() * 2
        var cacheItemWidth = 0
        for (idx in list.indices) {
            if (idx > 0) {
                this.addView(createDivider(space))
            }
            val view = createItem(list[idx])
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            // With more than four items the row is split evenly. Below 70dp per item, each box
            // instead gets about a quarter of the row or the sample width, whichever is larger, so
            // the row can exceed the available width. For example, with 1000px usable, 27px gaps,
            // 210px for 70dp and five items, (1000-108)/5=178 is too narrow, so the width becomes
            // max(883/4=220, sample).
            if (list.size > 4) {
                val itemWidth = (itemViewWidth - (list.size - 1) * space) / list.size
                if (itemWidth < 70.dp2px()) {
                    if (cacheItemWidth == 0) {
                        cacheItemWidth = measureItemWidth()
                    }
                    layoutParams.width =
                        max(
                            (itemViewWidth - space * 4 - 3.dp2px()) / 4,
                            cacheItemWidth
                        )
                } else {
                    layoutParams.width = itemWidth
                }
            } else {
                // Four or fewer items always divide by four. For example, three items in 1000px
                // with 27px gaps get (1000-54)/4=236 each, and the rest of the row stays empty.
                layoutParams.width = (itemViewWidth - (list.size - 1) * space) / 4
            }
            this.addView(view, layoutParams)
        }
    }

    fun getSelectedItems(): List<SearchFilterItem> = selectedList
}
