/*
 * Draws span text inside a rounded box centred vertically in the line. getSize reserves the text
 * width plus horizontal padding on both sides and leaves the font metrics alone, so line height is
 * unchanged. draw fills the box, strokes a border when borderWidth is positive, then draws the
 * text in textColor, with fake bold when isBold is set.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.briretec.llm.assistant.main.utils.dp2px

class CenteredBackgroundSpan(
    private val backgroundColor: Int,
    private val borderColor: Int,
    private val textColor: Int,
    private val borderWidth: Float,
    private val isBold: Boolean = false,
    private val cornerRadius: Float = dp2px(2f),
    // 增加水平和垂直内边距
    private val paddingHorizontal: Float = dp2px(4f),  // 调整左右内边距
    private val paddingVertical: Float = dp2px(2f)     // 调整上下内边距
) : ReplacementSpan() {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // 测量文本宽度
        val textWidth = paint.measureText(text, start, end)
        // 增加背景宽度
        val backgroundWidth = textWidth + (paddingHorizontal * 2)
        // 文本高度加上下内边距
        val textHeight = -paint.fontMetrics.ascent + paint.fontMetrics.descent
        // Box height is the ascent-to-descent span plus vertical padding. It is centred on the
        // middle of the line, between top and bottom, rather than on the baseline.
        val backgroundHeight = textHeight + (paddingVertical * 2)
        val centerY = (top + bottom) / 2f
        val halfHeight = backgroundHeight / 2f

        // 绘制背景
        paint.color = backgroundColor
        paint.style = Paint.Style.FILL

        // 计算完全居中的背景矩形
        val rect = RectF(
            x + dp2px(1f),
            centerY - halfHeight,
            x + backgroundWidth + dp2px(1f),
            centerY + halfHeight
        )
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

        // 绘制边框
        if (borderWidth > 0) {
            paint.color = borderColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderWidth
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }

        // 设置文字画笔
        paint.color = textColor
        paint.style = Paint.Style.FILL
        paint.isFakeBoldText = isBold

        // 在背景中心绘制文本
        val textX = x + paddingHorizontal
        // Subtracting half of descent + ascent centres the glyphs on the box: with ascent -30 and
        // descent 8, the baseline sits 11 px below the box centre. Both the box and the text start
        // 1dp right of x.
        val textY = (rect.top + rect.bottom) / 2f - (paint.descent() + paint.ascent()) / 2

        // 微调文本位置，使其更居中
        canvas.drawText(text, start, end, textX + dp2px(1f), textY, paint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // For example, 60 px of text with the default 4dp padding on each side reserves 60 px +
        // 8dp, truncated to whole pixels.
        val textWidth = paint.measureText(text, start, end)
        // 增加总宽度
        return (textWidth + (paddingHorizontal * 2)).toInt()
    }
}
