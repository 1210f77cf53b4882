/*
 * Detects taps on ReferenceTagSpanNew spans in a TextView and hands them to the span's own click
 * handler. A touch point is shifted into layout coordinates, matched to a text line, then tested
 * against each span's horizontal extent on that line. A hit on press runs the span's handleClick,
 * and a hit on release is consumed. Anything else falls through to LinkMovementMethod.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import com.briretec.llm.assistant.main.utils.logd

/**
 * 参考文献链接的触摸事件处理器
 */
class ReferenceMovementMethodNew : LinkMovementMethod() {
    companion object {
        private var instance: ReferenceMovementMethodNew? = null

        /**
         * Lazily creates one shared instance on the first call and returns that same object
         * afterwards.
         */
        fun getInstance(): ReferenceMovementMethodNew {
            if (instance == null) {
                instance = ReferenceMovementMethodNew()
            }
            return instance!!
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        var action = event.action

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x
            var y = event.y

            // Moves the touch from view to layout coordinates by removing padding and adding
            // scroll, e.g. x=120 with left padding 20 and scrollX 0 gives 100.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout: Layout = widget.layout
            val line = layout.getLineForVertical(y.toInt())
            val lineTop = layout.getLineTop(line)
            val lineBottom = layout.getLineBottom(line)

            // y轴的边界检查
            if (y < lineTop || y > lineBottom) {
                return super.onTouchEvent(widget, buffer, event)
            }

            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)
            val spans = buffer.getSpans(lineStart, lineEnd, ReferenceTagSpanNew::class.java)

            for (span in spans) {
                val start = buffer.getSpanStart(span)
                val end = buffer.getSpanEnd(span)
                var startX = layout.getPrimaryHorizontal(start)
                var endX = layout.getPrimaryHorizontal(end)

                // 确保end不会小于start
                if (end > 0 && endX <= startX) {
                    endX = layout.getPrimaryHorizontal(end - 1)
                }

                logd("Span边界: start=$startX, end=$endX, x=$x")
                // Allows 5 pixels of slack on each side, so a span from 40 to 60 accepts x from 35
                // to 65.
                if (x >= startX - 5.0f && x <= endX + 5.0f) {
                    // Only the press runs the click, and a matching release returns true so the
                    // base class does not act on it as well.
                    if (action == MotionEvent.ACTION_DOWN) {
                        logd("点击命中: span ${span.referenceNumber}")
                        return span.handleClick()
                    }
                    return true
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }
}
