/*
 * Builds a horizontally scrolling row of four fixed search-type items. Each is an IconTextView
 * with a label, an icon, a view id and bold text. The item width is computed once, when the view
 * is created, and every item uses it. A tap on an item passes that item's view id to onItemClick.
 * onItemClick is read at tap time, so it can be assigned after construction.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px

class SearchTypeSelectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {


    private val container: LinearLayout
    private val padding = 20.dp2px()
    private val itemMargin = 9.dp2px()
    /**
     * Computed in init before the items are built, because createItem reads it for the width of
     * every item.
     */
    private var itemWith = 0


    init {
        // First sizes three items so that 60.dp2px() is left over beyond them. If that makes an
        // item wider than 100.dp2px(), the width minus both paddings and three margins is split
        // into four so all four items fit. For example, if 20, 9, 60 and 100 dp2px gave 60, 27,
        // 180 and 300, a 2000 px screen gives 1679 / 3 = 559, which is too wide, so the width
        // becomes (2000 - 120 - 81) / 4 = 449.
        itemWith =
            (DisplayMetrics.getwidthPixels(resources.displayMetrics) - padding - itemMargin * 3 - 60.dp2px()) / 3
        if (itemWith > 100.dp2px()) {
            itemWith =
                (DisplayMetrics.getwidthPixels(resources.displayMetrics) - padding * 2 - itemMargin * 3) / 4
        }

        container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL

            addView(
                createItem(
                    "搜文献",
                    R.drawable.ah_aic_search_type_icon_literature,
                    R.id.ll_search_literature
                )
            )
            addView(
                createItem(
                    "搜指南",
                    R.drawable.ah_aic_search_type_icon_guide,
                    R.id.ll_search_guide
                )
            )
            addView(
                createItem(
                    "找药品",
                    R.drawable.ah_aic_search_type_icon_drugs,
                    R.id.ll_search_drugs
                )
            )
            addView(
                createItem(
                    "查疾病",
                    R.drawable.ah_aic_search_type_icon_diseases,
                    R.id.ll_search_diseases,
                    true
                )
            )
        }
        container.setPadding(padding, 0, padding, 0)
        addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))

    }

    var onItemClick: ((Int) -> Unit)? = null


    private fun createItem(
        text: String,
        @DrawableRes iconId: Int,
        vid: Int,
        last: Boolean = false
    ): IconTextView {
        return IconTextView(context).apply {
            setText(text)
            setIcon(iconId)
            id = vid
            setBackgroundResource(R.drawable.ah_aic_input_search_type_bg)
            this.setTextBold()
            layoutParams = LinearLayout.LayoutParams(
                itemWith, 31.dp2px()
            ).also {
                it.gravity = Gravity.TOP
                // The last item has no end margin, which matches the three margins counted in the
                // width formula.
                if (!last) {
                    it.marginEnd = itemMargin
                }
            }
            click {
                onItemClick?.invoke(id)
            }
        }
    }


}
