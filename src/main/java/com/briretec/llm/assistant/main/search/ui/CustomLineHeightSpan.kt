/*
 * Forces each line the span covers to a fixed height: ascent and descent are half of mLineHeight,
 * and top and bottom are half of mLineHeight plus 2, each passed through dp2px.
 */
package com.briretec.llm.assistant.main.search.ui

import android.graphics.Paint
import android.text.style.LineHeightSpan

import com.briretec.llm.assistant.main.utils.dp2px

class CustomLineHeightSpan(private val mLineHeight:Float):LineHeightSpan {

    override fun chooseHeight(
        text: CharSequence?,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        // For example, with mLineHeight 20, top is -(11 dp2px) and ascent is -(10 dp2px), each cut
        // to Int.
        fm!!.top = -((mLineHeight + 2) / 2.0f).dp2px().toInt()
        fm.bottom = ((mLineHeight + 2) / 2.0f).dp2px().toInt();
        fm.ascent = -(mLineHeight / 2.0f).dp2px().toInt();
        fm.descent = (mLineHeight / 2.0f).dp2px().toInt()
    }
}
