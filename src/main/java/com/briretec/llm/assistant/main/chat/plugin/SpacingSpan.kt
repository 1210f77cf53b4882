package com.briretec.llm.assistant.main.chat.plugin

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * 把所覆盖的字符替换成固定宽度（dp）的空白，用作相邻标签之间的间距。
 */
class SpacingSpan(private val spacingDp: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (spacingDp * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
    }
}
