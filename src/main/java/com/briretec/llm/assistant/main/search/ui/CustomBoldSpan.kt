/*
 * Turns fake bold on or off at both measure and draw time, so measured width matches the drawn
 * glyphs.
 */
package com.briretec.llm.assistant.main.search.ui

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomBoldSpan(private val isBold: Boolean) : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) {
        paint.isFakeBoldText = isBold
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isFakeBoldText = isBold
    }
}
