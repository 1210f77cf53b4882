/*
 * Touch handler that makes ChatReferenceTagSpan ranges clickable with a small tolerance and passes
 * other touches to LinkMovementMethod. A down or up event is mapped into layout coordinates and
 * checked against the vertical bounds of its line. It is then matched horizontally against each
 * reference span on that line. A down event on a hit calls the span's handleClick; an up event on
 * a hit is consumed with no further action. getInstance hands out one shared instance.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import com.briretec.llm.assistant.main.utils.logd

class ChatReferenceMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Event coordinates are relative to the view, so subtracting padding and adding scroll
            // offsets puts them in the layout's coordinate space.
            var x = event.x
            var y = event.y

            // 调整坐标
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            // getLineForVertical returns the first or last line for positions above or below the
            // text, so the check below sends such touches to the default handling.
            val line = layout.getLineForVertical(y.toInt())

            // 精确的垂直边界检查
            val lineTop = layout.getLineTop(line)
            val lineBottom = layout.getLineBottom(line)
            if (y < lineTop || y > lineBottom) {
                return super.onTouchEvent(widget, buffer, event)
            }

            // 获取当前行的start和end
            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)

            // 只获取当前行的span
            val spans = buffer.getSpans(lineStart, lineEnd, ChatReferenceTagSpan::class.java)
            // 精确的水平边界检查
            for (span in spans) {
                val spanStart = buffer.getSpanStart(span)
                val spanEnd = buffer.getSpanEnd(span)

                // A span that wraps from the previous line or onto the next is bounded by the
                // line's edge instead of its own offset on this line.
                val startX = if (spanStart <= lineStart) layout.getLineLeft(line) else layout.getPrimaryHorizontal(spanStart)
                val endX = if (spanEnd >= lineEnd) layout.getLineRight(line) else layout.getPrimaryHorizontal(spanEnd)

                logd("Span边界: start=$startX, end=$endX, x=$x")
                // Example: for a span drawn from 40 to 98, a touch at x = 102 still counts because
                // it is within 5 pixels of the end.
                val tolerance = 5f
                if (x >= startX - tolerance && x <= endX + tolerance) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        logd("点击命中: span ${span.referenceNumber}")
                        return span.handleClick()
                    }
                    // Returning true without calling super keeps LinkMovementMethod from also
                    // acting on the up event of a hit.
                    return true
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private var instance: ChatReferenceMovementMethod? = null

        /**
         * Created on the first call and reused for every later call.
         */
        fun getInstance(): ChatReferenceMovementMethod {
            if (instance == null) {
                instance = ChatReferenceMovementMethod()
            }
            return instance!!
        }
    }
}
