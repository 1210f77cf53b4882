/*
 * Adds spacing pixels above the first line the span covers by lowering ascent and top; later
 * lines, whose start differs from the span start, keep their height.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan
import androidx.annotation.Px

class NodeSpacingSpan(@Px private val spacing: Int) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence?,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        if (text is Spanned && start == text.getSpanStart(this)) {
                fm.ascent -= spacing
                fm.top -= spacing
        }
    }
}
