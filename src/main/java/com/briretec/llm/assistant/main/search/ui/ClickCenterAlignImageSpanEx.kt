package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import android.view.View

/**
 * An icon span drawn centred on the line's text, which the text's owner calls back through
 * [onClick] when the icon is tapped.
 */
abstract class ClickCenterAlignImageSpanEx(drawable: Drawable) : ImageSpan(drawable) {

    abstract fun onClick(v: View)

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val d = drawable
        val fm = paint.fontMetricsInt
        val transY = (y + fm.descent + y + fm.ascent) / 2 - d.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
