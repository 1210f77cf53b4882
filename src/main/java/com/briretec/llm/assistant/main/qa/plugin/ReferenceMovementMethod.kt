/*
 * A touch handler that makes ReferenceTagSpan ranges clickable. It maps each touch to a line and
 * checks only that line's reference spans. A tap that hits one runs the span on press and swallows
 * the release. All other touches fall through to LinkMovementMethod.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

import com.briretec.llm.assistant.main.utils.logd

class ReferenceMovementMethod : LinkMovementMethod() {
    companion object {
        private var cachedInstance: ReferenceMovementMethod? = null

        /**
         * getInstance creates one shared handler on first use and returns the same one after that.
         */
        fun getInstance(): ReferenceMovementMethod {
            if (cachedInstance == null) {
                cachedInstance = ReferenceMovementMethod()
            }
            return cachedInstance!!
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Removing padding and adding scroll turns view coordinates into layout coordinates.
            val x = event.x - widget.totalPaddingLeft + widget.scrollX
            val y = event.y - widget.totalPaddingTop + widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y.toInt())

            // 获取当前行的上下边界
            val lineTop = layout.getLineTop(line)
            val lineBottom = layout.getLineBottom(line)

            // 检查点击位置是否真的在行的范围内
            if (y < lineTop || y > lineBottom) {
                return super.onTouchEvent(widget, buffer, event)
            }

            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)

            // 获取当前行的所有 Span
            val spans = buffer.getSpans(lineStart, lineEnd, ReferenceTagSpan::class.java)

            for (span in spans) {
                val spanStart = buffer.getSpanStart(span)
                val spanEnd = buffer.getSpanEnd(span)

                // A span that wraps onto this line from an earlier one, or continues onto a later
                // one, is clamped to the line's edge. Only its part on this line can then be hit.
                val startX = if (spanStart <= lineStart) layout.getLineLeft(line) else layout.getPrimaryHorizontal(spanStart)
                val endX = if (spanEnd >= lineEnd) layout.getLineRight(line) else layout.getPrimaryHorizontal(spanEnd)

                // 打印调试信息
                logd("Span边界: start=$startX, end=$endX, x=$x")

                // 更精确的点击区域判断
                // 添加一个小的容差范围
                val tolerance = 5f
                // There is a 5px margin on each side, so for a span from 100 to 130, x=133 hits
                // and x=136 misses.
                if (x >= (startX - tolerance) && x <= (endX + tolerance)) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        logd("点击命中: span ${span.referenceNumber}")
                        return span.handleClick()
                    }
                    // On release the hit is consumed, so the link handling in the parent class
                    // does not fire a second click.
                    return true
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }
}
