/*
 * Fills each line the span covers with a rounded rectangle in highlightColor, reaching from the
 * line's left to right and top to bottom, so a multi-line paragraph is drawn as a stack of
 * separately rounded boxes.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import com.briretec.llm.assistant.main.utils.dp2px

/**
 * 带圆角的背景高亮Span
 */
class ParagraphHighlightSpan(
    private val highlightColor: Int = Color.parseColor("#FFF9E6"),
    private val cornerRadius: Float = dp2px(4f)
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
        lineNumber: Int
    ) {
        // A new Paint is built on each call, leaving the passed paint untouched.
        val bgPaint = Paint().apply {
            color = highlightColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        val rect = RectF(
            left.toFloat(),
            top.toFloat(),
            right.toFloat(),
            bottom.toFloat()
        )

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint)
    }
}
