/*
 * Builds a horizontal row of five equal-width entries, each an icon above a text label, and
 * reports taps through one callback that receives the tapped entry's view id. All entries are
 * created in init. The last entry is added whether or not it is shown: it starts visible or gone
 * according to the boolean A/B config flag "ppt", and setPptEntryVisible can later toggle it by
 * looking it up by id.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px

class HomeSearchTypeViewNew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read at tap time, so assigning it after construction still takes effect; while it is null,
     * taps do nothing.
     */
    var onItemClick: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Lets child views draw outside this row's bounds.
        clipChildren = false

        addView(createItem("搜文献", R.drawable.ah_aic_search_type_icon_literature, R.id.ll_search_literature))
        addView(createItem("搜指南", R.drawable.ah_aic_search_type_icon_guide, R.id.ll_search_guide))
        addView(createItem("搜药品", R.drawable.ah_aic_search_type_icon_drugs, R.id.ll_search_drugs))
        addView(createItem("PDF翻译", R.drawable.ah_aic_search_type_icon_pdf_translation, R.id.ll_search_pdf_translation))
        val pptView = createItem("PPT创作", R.drawable.ah_aic_search_type_icon_ppt_creation, R.id.ll_search_ppt_creation)
        // GONE also drops the entry's layout weight, so the remaining four entries share the row
        // width between them.
        pptView.visibility = if (AppGlobals.getAbConfigBoolean("ppt")) View.VISIBLE else View.GONE
        addView(pptView)

    }

    private fun createItem(title: String, iconResId: Int, id: Int): View {
        val item = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            // Zero width with weight 1 gives each visible entry an equal share of the row; with
            // all five visible, each gets one fifth.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            this.id = id
            clipChildren = false
        }

        val icon = ImageView(context).apply {
            setImageResource(iconResId)
            layoutParams = LayoutParams(dp2px(28), dp2px(28))
        }
        item.addView(icon)

        val text = TextView(context).apply {
            // Prefer the theme token color when the host app defines it
            val textPrimaryColorId = resources.getIdentifier("token_text_primary", "color", context.packageName)
            // getIdentifier returns 0 when no color resource with that name exists, and then the
            // module's own black color is used.
            val colorRes = if (textPrimaryColorId != 0) textPrimaryColorId else R.color.ah_aic_color_theme_black
            setTextColor(resources.getColor(colorRes))
            textSize = 13f
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 12.dp2px()
            }
            this.text = title
        }
        item.addView(text)

        item.click {
            // The callback gets the entry's view id, for example R.id.ll_search_guide, not its
            // position in the row.
            onItemClick?.invoke(id)
        }

        return item
    }

    /**
     * Sets visibility of the PPT creation entry.
     */
    fun setPptEntryVisible(isVisible: Boolean) {
        val pptEntry = findViewById<View>(R.id.ll_search_ppt_creation)
        // If no child has this id, nothing changes.
        pptEntry?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
