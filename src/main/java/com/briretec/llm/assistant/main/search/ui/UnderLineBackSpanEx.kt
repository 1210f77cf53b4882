/*
 * Paints a translucent filled band behind the text this span covers on each line, running from
 * slightly above the baseline to 3dp below it. The band's width comes from measuring that line's
 * text at a fixed text size rather than the paint's own size. The Paint is shared with the text
 * drawing, so its size, color and style are saved, changed for measuring and filling, and then put
 * back.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan

import com.briretec.llm.assistant.main.utils.dp2px

class UnderLineBackSpanEx(
    private val textColor: Int = Color.parseColor("#222222"),
    private val underlineBackColor: Int = Color.parseColor("#3305c159"),
    private val mTextSize: Float = 14.dp2px().toFloat(),
    private val paddingHorizontal: Float = 1.dp2px().toFloat()
) : LineBackgroundSpan {

    override fun drawBackground(
        c: Canvas,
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
        val temTextSize = paint.textSize
        paint.textSize = mTextSize
        val temTextColor = paint.color
        val temTextStyle = paint.style
        // Measured at mTextSize, so the band's width follows that size even when the line is drawn
        // at another size.
        val textWidth = paint.measureText(text, start, end)

        val fontMetrics = paint.fontMetrics
        // The top sits 10% of the font height above the baseline, with metrics read at mTextSize;
        // e.g. ascent -20 and descent 5 give a height of 25, so the top is 2.5px above the
        // baseline.
        var top = baseline - (fontMetrics.descent - fontMetrics.ascent) * 0.1
        val bottom = baseline + 3.dp2px()
        paint.color = underlineBackColor
        paint.style = Paint.Style.FILL
        // The right edge is left plus the measured width, not the line's right bound, so the band
        // covers only the text.
        c.drawRect(RectF(left.toFloat(), top.toFloat(), left + textWidth, bottom.toFloat()), paint)

        // The paint is shared with the text drawing, so the color and style are restored. The
        // textSize set above is restored as well.
        paint.color = temTextColor
        paint.style = temTextStyle
        paint.textSize = temTextSize
    }
}
