/*
 * Draws an image span centred on the text's glyph box instead of on the baseline, shifted down by
 * yOffset.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 居中对齐的 ImageSpan，使图片在文本中垂直居中
 */
class CenterAlignImageSpan(
    drawable: Drawable,
    private val yOffset: Float = 0f  // 向下偏移的像素
) : ImageSpan(drawable) {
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
        val drawable = drawable
        
        val fontMetrics = paint.fontMetricsInt
        // For example, baseline 100, ascent -30 and descent 8 give a midpoint of 89. A drawable 40
        // px high then spans 69 to 109, plus yOffset.
        val transY = (y + fontMetrics.descent + y + fontMetrics.ascent) / 2f - drawable.bounds.bottom / 2f + yOffset
        
        canvas.save()
        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }
}
