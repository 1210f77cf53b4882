/*
 * Renders text without the font's extra top and bottom space. includeFontPadding is turned off,
 * and each setText wraps the text in a LineHeightSpan that trims every line's ascent and descent
 * toward the measured glyph bounds, keeping at least the text size.
 */
package com.briretec.llm.assistant.main.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs

/**
 *     desc   : 可以去除头部默认留白的 TextView
 */
class ExcludeFontPaddingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        includeFontPadding = false
    }

    /**
     * Null text passes through unchanged as null; otherwise the span covers the whole text.
     */
    private fun getCustomText(text: CharSequence?): SpannableStringBuilder? {
        if (text == null) {
            return null
        }
        val builder = SpannableStringBuilder(text)
        val lineHeightSpan: LineHeightSpan = object : LineHeightSpan {
            @SuppressLint("DrawAllocation")
            override fun chooseHeight(
                text: CharSequence, start: Int,
                end: Int, spanstartv: Int, lineHeight: Int,
                fm: Paint.FontMetricsInt
            ) {
                val rect = Rect()
                // The bounds are measured over the whole text rather than the current line, so one
                // tall glyph anywhere changes every line.
                paint.getTextBounds(text.toString(), 0, text.length, rect)
                var originHeight = fm.descent - fm.ascent

                // 真实文字的高度
                var textHeight = rect.bottom - rect.top
                // 历史emoji上偏移的距离
                val deltaTop: Int = abs(fm.ascent - rect.top)
                // 历史emoji下偏移的距离
                val deltaBottom: Int = fm.descent - rect.bottom
                // 实际所需的字体高度，不小于设置的字体大小
                val targetHeight: Int = textSize.toInt().coerceAtLeast(textHeight)
                // 高度差，等于实际所需的字体高度 - 设置的字体大小
                val deltaHeight: Int = originHeight - targetHeight
                val offsetY = deltaTop.coerceAtMost(deltaBottom)
                // 如果差呗文字大小还小，就取个空间的一半
                if (deltaHeight / 2 < offsetY) {
                    fm.ascent += deltaHeight / 2
                    fm.descent -= deltaHeight / 2
                } else if (deltaTop < deltaBottom) {
                    // 以设置的大小为准，在图片大的情况下，对齐顶部
                    fm.ascent = rect.top
                    // Top alignment, chosen when there is less room above the glyphs than below.
                    fm.descent = rect.top + targetHeight
                } else {
                    // 在图片大的情况下，对齐底部
                    fm.descent = rect.bottom
                    // Bottom alignment. Example: ascent -28, descent 8, textSize 30, and bounds
                    // -22 to 6 give descent 6 and ascent -24.
                    fm.ascent = rect.bottom - targetHeight
                }
            }
        }
        builder.setSpan(lineHeightSpan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Text set through this overload is wrapped in the span before TextView stores it.
        super.setText(getCustomText(text), type)
    }
}
