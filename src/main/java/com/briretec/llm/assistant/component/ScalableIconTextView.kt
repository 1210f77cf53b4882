/*
 * Draws optional left text and an icon over body text in one FrameLayout, and indents the body's
 * first line so the body text starts after them. Layout-change listeners on the icon and the left
 * text call recalculateIndent with their measured widths. That method caches the total width,
 * shifts the icon past the left text, and reapplies the stored body text with a first-line
 * LeadingMarginSpan. Once the text is laid out, a posted callback centres the icon and the left
 * text on the first line's height through their top margins.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.RtlLogoLinearLayout

/**
 * 复合文本视图，由三个子视图组成：
 *  1. leftTextView: 最左侧文字
 *  2. iconView: 图标
 *  3. textView: 正文文本
 *
 * 整个布局按从左到右的顺序排列：左侧文字 → 图标 → 正文文本。
 */
class ScalableIconTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val leftTextView: ScalableTextView = ScalableTextView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        includeFontPadding = false
        visibility = GONE
        textSize = 13f
    }

    private val iconView: RtlLogoLinearLayout = RtlLogoLinearLayout(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    private val textView: ScalableTextView = ScalableTextView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        includeFontPadding = false
        textSize = 13f
    }

    private var currentLeftText: CharSequence? = null
    private var currentText: CharSequence? = null
    /**
     * Width in pixels of the first-line indent for the body text; 0 means the body text is set
     * without a margin span.
     */
    private var cachedIndentPx = 0
    private val iconTextGap = 5.dp2px()

    init {
        addView(leftTextView)
        addView(iconView)
        addView(textView)

        // Widths are only known after layout, so each layout change of the icon or the left text
        // triggers a new indent.
        iconView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            recalculateIndent()
        }
        leftTextView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            recalculateIndent()
        }
    }

    fun setText(text: CharSequence) {
        currentText = text
        // With no indent yet, the text is set as given; a later recalculateIndent reapplies it
        // through currentText once the widths are known.
        if (cachedIndentPx > 0) {
            applyIndentAndAlign(text)
        } else {
            textView.text = text
        }
    }

    fun setTextSize(unit: Int, size: Float) {
        leftTextView.setTextSize(unit, size)
        textView.setTextSize(unit, size)
    }

    fun setTextColor(color: Int) {
        leftTextView.setTextColor(color)
        textView.setTextColor(color)
    }

    fun setTypeface(tf: Typeface) {
        leftTextView.typeface = tf
        textView.typeface = tf
    }

    fun setRightHaloEnabled(enable: Boolean) {
        textView.setHaloEnabled(enable)
    }

    /**
     * 设置左侧文字，显示在 icon 的左侧；空白文字时隐藏。
     * 布局顺序：[左侧文字] [icon] [正文文本]
     */
    fun setLeftText(text: CharSequence) {
        currentLeftText = text
        if (text.isBlank()) {
            leftTextView.visibility = GONE
        } else {
            leftTextView.text = text
            leftTextView.visibility = VISIBLE
        }
        leftTextView.bringToFront()
        recalculateIndent()
    }

    fun setIconView(visible: Int) {
        iconView.visibility = visible
        if (visible == VISIBLE) {
            iconView.bringToFront()
            iconView.requestLayout()
            // Posted so the recalculation runs after the requested layout has given the icon its
            // real width.
            iconView.post { recalculateIndent() }
        } else {
            recalculateIndent()
        }
    }

    private fun recalculateIndent() {
        val leftWidth = if (leftTextView.visibility == VISIBLE && leftTextView.width > 0) {
            leftTextView.width
        } else 0
        val image = if (iconView.visibility == VISIBLE && iconView.width > 0) {
            iconView.width
        } else 0

        // Example with a 5px gap: left text 40 and icon 20 give 40+5+20+5=70; icon alone gives 25;
        // left text alone gives 40 with no trailing gap.
        var newIndentPx = 0
        if (leftWidth > 0) {
            newIndentPx += leftWidth
            if (image > 0) newIndentPx += iconTextGap
        }
        if (image > 0) {
            newIndentPx += image + iconTextGap
        }

        // The span is reapplied only when the width changes, because setting the text again would
        // cause another layout pass.
        if (newIndentPx != cachedIndentPx) {
            cachedIndentPx = newIndentPx
            positionLeftViews(leftWidth)
            currentText?.let { applyIndentAndAlign(it) }
        } else {
            positionLeftViews(leftWidth)
        }
    }

    private fun positionLeftViews(leftWidth: Int) {
        // Example: with left text 40px wide and the icon visible, the icon starts at 45; with no
        // left text it starts at 0.
        val iconStart = leftWidth + if (leftWidth > 0 && iconView.visibility == VISIBLE) iconTextGap else 0
        (iconView.layoutParams as LayoutParams).let { lp ->
            if (lp.marginStart != iconStart) {
                lp.marginStart = iconStart
                iconView.layoutParams = lp
            }
        }
        leftTextView.bringToFront()
        if (iconView.visibility == VISIBLE) iconView.bringToFront()
    }

    private fun applyIndentAndAlign(text: CharSequence) {
        // An incoming SpannableStringBuilder is changed in place; any other CharSequence is copied
        // first.
        val spannable = if (text is SpannableStringBuilder) text else SpannableStringBuilder(text)
        // Old leading margins are removed so repeated calls replace the indent and do not stack
        // it.
        spannable.getSpans(0, spannable.length, LeadingMarginSpan::class.java).forEach {
            spannable.removeSpan(it)
        }
        if (cachedIndentPx > 0) {
            // The margin is first-line only (rest 0), so wrapped lines start at the left edge
            // beneath the icon.
            spannable.setSpan(
                LeadingMarginSpan.Standard(cachedIndentPx, 0),
                0,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = spannable

        // Posted because textView.layout is null until the new text has been laid out.
        textView.post {
            val layout = textView.layout ?: return@post
            if (layout.lineCount == 0) return@post
            val firstLineHeight = layout.getLineBottom(0) - layout.getLineTop(0)
            centerWithFirstLine(iconView, firstLineHeight)
            centerWithFirstLine(leftTextView, firstLineHeight)
        }
    }

    private fun centerWithFirstLine(view: View, firstLineHeight: Int) {
        if (view.visibility != VISIBLE) return
        // Example: a first line of 30px and a view of 20px give a top margin of 5; a view taller
        // than the line is clamped to 0.
        val topMargin = ((firstLineHeight - view.height) / 2).coerceAtLeast(0)
        (view.layoutParams as LayoutParams).let { lp ->
            if (lp.topMargin != topMargin) {
                lp.topMargin = topMargin
                view.layoutParams = lp
            }
        }
    }
}
