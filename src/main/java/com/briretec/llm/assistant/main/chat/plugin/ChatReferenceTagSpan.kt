/*
 * A ReplacementSpan draws its own number text inside a rounded pill, using a private 12dp paint
 * instead of the line's paint. getSize reserves the text width plus padding and margin on both
 * sides. It also sets the line's font metrics to half the tag height above and below the baseline.
 * draw places the pill from the line top at an offset of x plus the margin, and centres the text
 * inside it. handleClick passes the reference number, index and all reference numbers of the
 * marker to the callback.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import kotlin.math.roundToInt

class ChatReferenceTagSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val cornerRadius: Float = dp2px(4).toFloat(),
    private val text: String,
    val referenceNumber: Int,
    val allReferenceNumbers: Set<Int>,
    private val onReferenceClick: (Int, Int, Set<Int>) -> Unit,
    val index: Int
) : ReplacementSpan() {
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

    private val TAG_HEIGHT = dp2px(16).toFloat()
    private val paddingHorizontal = dp2px(4F)
    private val marginHorizontal = dp2px(1F)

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
        // 计算标签宽度
        val textWidth = textPaint.measureText(this.text)
        // The margin is left out here because draw applies it as an x offset, while getSize counts
        // it on both sides.
        val totalWidth = textWidth + paddingHorizontal * 2

        // 标签位置（x是起始位置，y是基准线）
        val tagTop = top.toFloat()
        // The pill runs from top+3dp to top+17dp, so it is 14dp tall.
        val tagBottom = tagTop + TAG_HEIGHT + dp2px(1)
        val tagRect = RectF(
            x + marginHorizontal,
            tagTop + dp2px(3),
            x + marginHorizontal + totalWidth,
            tagBottom
        )

        // 绘制背景圆角矩形
        canvas.drawRoundRect(tagRect, cornerRadius, cornerRadius, backgroundPaint)

        // 计算文字在标签内的垂直居中位置
        val textCenterY = tagRect.top + (tagBottom - tagRect.top) / 2
        val fontMetrics = textPaint.fontMetrics
        // Ascent is negative, so this sets the baseline below the centre and puts the glyphs'
        // midpoint on the centre line.
        val textBaseline = textCenterY - (fontMetrics.descent + fontMetrics.ascent) / 2

        // 绘制文字（水平居中）
        canvas.drawText(
            this.text,
            x + marginHorizontal + (tagRect.width() - textWidth) / 2,
            textBaseline,
            textPaint
        )
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val textWidth = textPaint.measureText(this.text)
        // At density 1, a 10px number gives 10 + 8 + 2 = 20px.
        val totalWidth = (textWidth + paddingHorizontal * 2 + marginHorizontal * 2).roundToInt()

        // 确保FontMetrics正确设置
        if (fm != null) {
            // 标签高度的一半分别作为上下范围
            val baseline = (TAG_HEIGHT / 2).toInt()
            val descent = baseline

            fm.ascent = -baseline
            fm.descent = descent
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }

        return totalWidth
    }

    // 添加点击处理方法
    fun handleClick(): Boolean {
        log("handleClick:$index sort:$text allReferenceNumbers$allReferenceNumbers", "ChatReferenceTagSpan")
        onReferenceClick(referenceNumber, index, allReferenceNumbers)
        // Returns true so the caller can treat the click as consumed.
        return true
    }
}
