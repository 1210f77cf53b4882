/*
 * Draws a dashed underline under the part of each text line that this span covers. Android calls
 * drawBackground once per line. The method clamps the span's range to that line, measures x
 * positions from the line start with the given paint, and draws one dashed stroke at baseline plus
 * descent. The paint's colour, style, width and path effect are put back afterwards, because the
 * same paint is used for other drawing.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.text.Spanned
import android.text.style.LineBackgroundSpan

import com.briretec.llm.assistant.main.utils.dp2px

/**
 * By default the line is green, 1 unit high, with 3-unit dashes and 3-unit gaps, each size passed
 * through dp2px.
 */
class DottedUnderLineSpan(
    private val underLineColor: Int = Color.parseColor("#00b450"),
    private val underHeightPx: Int = dp2px(1),
    private val dashWidth: Float = dp2px(3f).toFloat(),
    private val spaceWidth: Float = dp2px(3f).toFloat()
) : LineBackgroundSpan {
    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNum: Int
    ) {
        val oldColor = paint.color
        val oldStyle = paint.style
        val oldWidth = paint.strokeWidth
        val oldPathEffect: PathEffect? = paint.pathEffect

        paint.color = underLineColor

        // The span's own offsets come from the text, since the callback is given only the line's
        // range.
        val spanned = text as? Spanned ?: return
        val spanStart = spanned.getSpanStart(this)
        val spanEnd = spanned.getSpanEnd(this)

        // 获取当前绘制范围内的实际起始和结束位置
        val drawStart = if (start < spanStart) spanStart else start
        // Example: a line spanning 10..40 with the span at 25..60 gives drawStart 25 and drawEnd
        // 40, so only the covered part of this line is drawn.
        val drawEnd = if (end > spanEnd) spanEnd else end

        // A line the span does not reach gives an empty or reversed range, and the paint is
        // restored before returning.
        if (drawStart >= drawEnd) {
            paint.color = oldColor
            paint.style = oldStyle
            paint.strokeWidth = oldWidth
            paint.pathEffect = oldPathEffect
            return
        }

        // 使用Paint.measureText精确测量文本宽度
        val startX = left + paint.measureText(text, start, drawStart)
        // Both ends are measured from the line start, so the widths include any text before the
        // span on this line.
        val endX = left + paint.measureText(text, start, drawEnd)

        // 下划线位于基线下方 descent 处
        val lineY = baseline + paint.fontMetrics.descent

        // Skips the drawing when the covered characters measure as zero width.
        if (startX < endX) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = underHeightPx.toFloat()
            // A new DashPathEffect is built on each call, alternating the dash and gap lengths
            // from phase 0.
            paint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, spaceWidth), 0f)

            // 精确划线
            canvas.drawLine(startX, lineY.toFloat(), endX, lineY.toFloat(), paint)
        }

        // 重置画笔
        paint.color = oldColor
        paint.style = oldStyle
        paint.strokeWidth = oldWidth
        paint.pathEffect = oldPathEffect
    }
}
