package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/**
 * An icon span whose drawable is drawn level with the top of the line's text instead of on the
 * baseline.
 */
class TopImageSpan(context: Context, @DrawableRes resourceId: Int) : ImageSpan(context, resourceId) {
    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val d = drawable
        canvas.save()
        canvas.translate(x, (y + paint.fontMetricsInt.ascent).toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
