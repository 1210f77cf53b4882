package com.briretec.llm.assistant.component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.IconFlowTextView

/**
 * 支持外部缩放文字大小的 IconFlow TextView。
 *
 * 与基类 [IconFlowTextView] 的唯一区别：getTextView() 返回 [ScalableTextView]。
 */
class ScalableIconFlowTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : IconFlowTextView(context, attrs, defStyleAttr) {

    // The base class adds the text view as its first child while it is being built; later reads
    // find that view. It is full width and wraps its height.
    override val textView: TextView
        get() = (getChildAt(0) as? ScalableTextView) ?: ScalableTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Drops the font's extra top and bottom spacing so the view height matches its text
            // lines.
            includeFontPadding = false
            setTextColor(resources.getColor(R.color.ah_aic_color_theme_gray))
        }
}
