/*
 * Draws text inside a rounded, bordered box and leaves click handling to subclasses through
 * onClick, which nothing here calls. getSize measures the text, optionally at mTextSize, and
 * stores the padded width and the paint's original size in fields. draw reads both, so getSize
 * must have run for this span first, as layout does before drawing. With isCenter the box fills
 * the line minus vertical padding.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import android.view.View
import com.briretec.llm.assistant.main.utils.dp2px

abstract class ClickBackgroundSpan(
    private val backgroundColor: Int,
    private val borderColor: Int,
    private val textColor: Int,
    private val borderWidth: Float,
    private val isBold: Boolean = false,
    private val cornerRadius: Float = 10f,
    // 增加水平和垂直内边距
    private val paddingHorizontal: Float = 10f,  // 调整左右内边距
    private val paddingVertical: Float = dp2px(2.5f),  // 调整上下内边距
    private val isCenter: Boolean = true,
    /**
     * 自定义大小
     */
    private val mTextSize: Float = 0F
) : ReplacementSpan() {
    /**
     * Set by getSize; draw uses it as the box's right edge. For example, 60 px of text with
     * padding 10 gives 80.
     */
    private var width = 0
    private var originalTextSize = 0F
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
        // 计算完全居中的背景矩形
        val heightSize = paint.descent() - paint.ascent()
        paint.color = backgroundColor
        paint.style = Paint.Style.FILL
        // When isCenter is false, the bottom is top + font height − paddingVertical − 5dp, so the
        // box hugs the glyphs near the line top.
        val rect = RectF(x + dp2px(1f), top + paddingVertical, x + width + dp2px(1f), if (isCenter) bottom - paddingVertical else top + heightSize - paddingVertical - dp2px(5f))
        // 绘制背景
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = borderColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        // 设置文字画笔
        paint.color = textColor
        paint.style = Paint.Style.FILL
        paint.isFakeBoldText = isBold
        // An mTextSize of 0 keeps the paint's own size. A positive value is applied only while
        // measuring or drawing this span.
        if (mTextSize > 0) {
            paint.textSize = mTextSize
        }

        // 在背景中心绘制文本
        val textX = x + paddingHorizontal
        val textY = (rect.top + rect.bottom) / 2f - (paint.descent() + paint.ascent()) / 2
        // 微调文本位置，使其更居中
        canvas.drawText(text, start, end, textX + dp2px(1f), textY, paint)
        if (mTextSize > 0) {
            paint.textSize = originalTextSize
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (mTextSize > 0) {
            // The size is saved before it is overridden, so getSize and draw can both restore the
            // shared paint afterwards.
            originalTextSize = paint.textSize
            paint.textSize = mTextSize
        }
        val textWidth = paint.measureText(text, start, end)
        // 增加总宽度
        width = (textWidth + (paddingHorizontal * 2)).toInt()
        if (mTextSize > 0) {
            paint.textSize = originalTextSize
        }
        return width
    }


    abstract fun onClick(widget: View)
}
