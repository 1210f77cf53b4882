/*
 * Draws a short label as a filled rounded rectangle with centered text in place of the spanned
 * characters, and reports its reference numbers through a callback when handleClick is called.
 * getSize and draw measure the same label string with the same private paint. That keeps the width
 * reserved in the line equal to the drawn tag plus a 1dp margin on each side. The spanned
 * characters and the host paint are ignored for both size and drawing.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.briretec.llm.assistant.main.utils.dp2px
import kotlin.math.roundToInt

class ReferenceTagSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val cornerRadius: Float = dp2px(4f),
    private val text: String,
    val referenceNumber: Int,  // 当前引用编号
    val allReferenceNumbers: Set<Int>,  // 所有关联的引用编号
    private val onReferenceClick: (currentNumber: Int, allNumbers: Set<Int>) -> Unit,
) : ReplacementSpan() {

    /**
     * The label uses its own fixed 12dp text size rather than the line's paint, so the tag keeps
     * one size whatever the surrounding text style is.
     */
    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = textColor
        textSize = dp2px(12f)
    }

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        color = backgroundColor
        style = Paint.Style.FILL
    }

    /**
     * This height sets the rectangle's vertical extent in draw and the font metrics reported in
     * getSize.
     */
    private val TAG_HEIGHT = dp2px(16)
    private val paddingHorizontal = dp2px(4f)

    // 设置左右边距，这里是1dp
    private val marginHorizontal = dp2px(1f)

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        // 计算文本宽度
        val textWidth = textPaint.measureText(this.text)
        // Example: a text width of 20px with 4dp padding on each side gives a tag 20px plus twice
        // the padding wide, and the rectangle starts one margin to the right of x.
        val totalWidth = textWidth + paddingHorizontal * 2

        // 计算标签位置
        val tagRect =
            RectF(
                x + marginHorizontal,
                top.toFloat() + dp2px(3),
                x + totalWidth + marginHorizontal,
                top + TAG_HEIGHT + dp2px(1f)
            )

        // 绘制圆角背景
        canvas.drawRoundRect(tagRect, cornerRadius, cornerRadius, backgroundPaint)

        // 绘制文本
        val centerY = tagRect.height() / 2
        // Ascent is negative and descent positive, so subtracting their half-sum places the
        // baseline where the glyph box's middle lines up with the rectangle's middle.
        val textBaseline = tagRect.top + centerY - (textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent) / 2
        // The text is centered horizontally inside the rectangle, offset by the same left margin
        // the rectangle uses.
        val textX = x + marginHorizontal  + (tagRect.width() - textWidth) / 2
        canvas.drawText(this.text, textX, textBaseline, textPaint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?,
    ): Int {
        val textWidth = textPaint.measureText(this.text)
        // The reserved width is the measured text plus padding and margin on both sides, rounded,
        // and it must stay in step with the rectangle in draw or the tag overlaps neighbouring
        // text.
        val width = (textWidth + paddingHorizontal * 2 + marginHorizontal * 2).roundToInt()

        // 设置字体度量
        fm?.apply {
            // The metrics are set symmetrically around the baseline at half the tag height, so the
            // span asks for about TAG_HEIGHT of line height regardless of the surrounding font; fm
            // is null when only the width is requested.
            val height = (TAG_HEIGHT / 2).toInt()
            ascent = -height
            descent = height
            top = -height
            bottom = height
        }

        return width
    }

    /**
     * Always returns true after passing this tag's number and the full related set to the
     * callback.
     */
    fun handleClick(): Boolean {
        onReferenceClick.invoke(referenceNumber, allReferenceNumbers)
        return true
    }
}
