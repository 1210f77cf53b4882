/*
 * Builds a navigation bar whose center view is a single-line bold title that is cut off with an
 * ellipsis and configured from XML attributes or setters. onCreateCenterView creates the title
 * view, and init then applies the styled title text and alignment to it. Both setters act on that
 * same view.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Dimension
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.ExcludeFontPaddingTextView

// Navigation bar with a single-line title in the center
class AicNavBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AicBaseNavBar(context, attrs, defStyleAttr) {
    /**
     * Set only in onCreateCenterView. Init and both setters read it, so any read before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: ExcludeFontPaddingTextView

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AicNavBar)
        val title = array.getString(R.styleable.AicNavBar_navTitle)
        // The default of 0 keeps the title centered, and only 1 switches it to start alignment.
        val titleGravity = array.getInt(R.styleable.AicNavBar_navTitleGravity, 0)
        array.recycle()
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        // 1 means the title is aligned to the start
        if (titleGravity == 1) {
            setTitleGravity(Gravity.START)
        }
    }

    override fun onCreateCenterView(parent: ViewGroup): View {
        tvTitle = ExcludeFontPaddingTextView(context).also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            it.setTextSize(Dimension.SP, 16f)
            it.setTextColor(it.resources.getColor(R.color.ah_aic_color_text_primary))
            it.paint.isFakeBoldText = true
            it.gravity = Gravity.CENTER
            it.maxLines = 1
            it.ellipsize = TextUtils.TruncateAt.END
        }
        return tvTitle
    }

    fun setTitle(text: String) {
        tvTitle.text = text
    }

    fun setTitleGravity(gravity: Int) {
        // The cast holds because onCreateCenterView gave the view FrameLayout params, and
        // reassigning them below requests a new layout.
        val lp = tvTitle.layoutParams as FrameLayout.LayoutParams
        // Any value other than Gravity.START, such as Gravity.END, centers the title.
        lp.gravity = if (gravity == Gravity.START) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
        tvTitle.layoutParams = lp
        tvTitle.gravity = if (gravity == Gravity.START) Gravity.CENTER_VERTICAL or Gravity.START else Gravity.CENTER
    }
}
