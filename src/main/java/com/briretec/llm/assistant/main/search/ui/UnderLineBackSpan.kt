/*
 * A replacement span that draws its text range in bold at a fixed size over a coloured band
 * covering the lower part of the line. getSize and draw both set the same text size and add
 * paddingHorizontal on each side, so the width reserved in layout matches the width that is
 * painted. Empty or null text takes no width and draws nothing.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.briretec.llm.assistant.main.utils.dp2px

/**
 * Text colour, text size, band colour and side padding are fixed per instance; the paint's own
 * size and colour are overwritten during measuring and drawing.
 */
@Deprecated(message="使用UnderLineBackSpanEx代替")
class UnderLineBackSpan constructor(
    private val textColor: Int = Color.parseColor("#222222"),
    private val mTextSize: Float = dp2px(14).toFloat(),
    private val underlineBackColor: Int = Color.parseColor("#3305c159"), // 底色
    private val paddingHorizontal: Float = dp2px(1).toFloat()
) : ReplacementSpan() {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text == null || text.isEmpty()) {
            return  // 如果文本为空，则不绘制任何内容
        }

        // 改变画笔的大小
        paint.textSize = this.mTextSize
        // Measured after the size change so it matches the width getSize returned.
        val textWidth: Float = paint.measureText(text, start, end) // 文本长度

        // 计算预期的总宽度（包括两侧的颜色填充区域）
        val totalWidth: Float = textWidth + 2 * paddingHorizontal

        // 先绘制背景颜色，然后再绘制文字
        paint.color = underlineBackColor
        paint.style = Paint.Style.FILL // 设置为填充样式


        // 设置底色矩形的位置和尺寸：从行高的 5/8 处到底部上方 1dp
        val rect: RectF = RectF(
            x + paddingHorizontal,
            (top + (paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent) * 5 / 8).toFloat(),
            x + totalWidth, ((top + paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent).toFloat() - dp2px(
                1
            )
        )
        )

        // Zero corner radii give a plain rectangle.
        canvas.drawRoundRect(rect, 0f, 0f, paint) // 绘制底色矩形


        // 恢复画笔颜色
        paint.color = textColor
        paint.isFakeBoldText = true // 设置文本为粗体
        // The same rect is reused as the full line box so the text can be centred in it.
        rect.top = top.toFloat()
        rect.bottom = (top + paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent).toFloat()

        // 计算居中绘制文本的位置
        val textY: Float = rect.top + rect.height() / 2 - (paint.ascent() + paint.descent()) / 2

        // 居中绘制文本
        canvas.drawText(text, start, end, x + paddingHorizontal, textY, paint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (text == null || text.isEmpty()) {
            return 0 // 如果文本为空，则宽度为0
        }

        // 更新画笔的大小，以便测量文本宽度
        paint.textSize = this.mTextSize
        val sizeWidth: Float = paint.measureText(text, start, end)

        // The float width is truncated, so a fractional part of a pixel is dropped.
        return (sizeWidth + 2 * paddingHorizontal).toInt() // 返回加上两侧留白后的宽度
    }
}
