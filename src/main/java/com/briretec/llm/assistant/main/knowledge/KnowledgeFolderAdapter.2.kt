package com.briretec.llm.assistant.main.knowledge

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.TextView

/**
 * Counts how many lines the text wraps to at availableWidth, using this view's paint, padding and
 * spacing.
 */
fun TextView.calculateLineCount(availableWidth: Int): Int {
    val paint: TextPaint = this.paint
    val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, availableWidth)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setIncludePad(includeFontPadding)
        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
        .build()
    return layout.lineCount
}
