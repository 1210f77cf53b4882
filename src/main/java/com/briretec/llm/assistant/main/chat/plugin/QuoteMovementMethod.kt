/*
 * Handles taps on QuoteTagSpan text in a TextView. On ACTION_UP the tap is moved into layout
 * coordinates and mapped to a line. Each QuoteTagSpan on that line is then checked against its
 * pixel range, with 5px of tolerance, and the first hit returns the span's handleClick result.
 * Other actions and misses fall back to LinkMovementMethod. getInstance lazily creates one
 * instance that every caller shares.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import com.briretec.llm.assistant.main.qa.plugin.QuoteTagSpan
import com.briretec.llm.assistant.main.utils.logd

/**
 * 说明：
 *   - 专用于 QuoteTagSpan
 *   - 使用 Layout + MotionEvent 手动监听 ACTION_UP
 *   - 精确命中 span 区域后触发 span.handleClick()
 **/
class QuoteMovementMethod : LinkMovementMethod() {

    companion object {
        private var cachedInstance: QuoteMovementMethod? = null

        /**
         * After the first call, this returns the same instance every time.
         */
        fun getInstance(): QuoteMovementMethod {
            if (cachedInstance == null) {
                cachedInstance = QuoteMovementMethod()
            }
            return cachedInstance!!
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        // Only ACTION_UP is inspected, so down and move events go straight to LinkMovementMethod.
        if (action == MotionEvent.ACTION_UP) {

            // 获取点击坐标
            var x = event.x.toFloat()
            var y = event.y.toFloat()

            // 减去 TextView 的 padding 和 scroll，得到实际坐标
            x -= widget.totalPaddingLeft
            // For example, x=120 with 16px left padding and no scroll becomes 104 in layout
            // coordinates.
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout

            // 获取点击位置所在行
            val line = layout.getLineForVertical(y.toInt())
            val lineTop = layout.getLineTop(line)
            val lineBottom = layout.getLineBottom(line)

            // 若 y 不在当前行范围内，不处理
            if (y < lineTop || y > lineBottom) {
                return super.onTouchEvent(widget, buffer, event)
            }

            // 当前行文本位置（可能包含多个 span）
            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)

            // 获取当前行所有 QuoteTagSpan，并判断点击是否命中
            val spans = buffer.getSpans(lineStart, lineEnd, QuoteTagSpan::class.java)

            for (span in spans) {
                val spanStart = buffer.getSpanStart(span)
                var spanEnd = buffer.getSpanEnd(span)

                // 取 span 的实际像素范围
                val left = layout.getPrimaryHorizontal(spanStart)
                // getPrimaryHorizontal gives the x position just before the given offset.
                var right = layout.getPrimaryHorizontal(spanEnd)

                // 修复最后一个字符命中问题，span 的具体命中文本和右边的文本，共用边界，如果不提前处理的话，容易错误命中点击
                if (spanEnd > 0 && right <= left) {
                    spanEnd = spanEnd - 1
                    right = layout.getPrimaryHorizontal(spanEnd)
                }

                // 添加自非性检测日志：用于观察 span 横向边界，检测点击是否命中 span
                logd("Span边界: start=$left, end=$right, x=$x")

                // 增加容差，优化点击体验
                val tolerance = 5f
                // The span array is checked in order, so the first span whose widened range
                // contains x wins.
                if (x >= left - tolerance && x <= right + tolerance) {
                    // 点击命中 span，优化体验使用 buffer.getSpans 来获取 span，如果是 ACTION_DOWN 则不做处理，确保 span 存在
                    if (action == MotionEvent.ACTION_UP) {
                        logd("点击命中: span ")
                        // The touch counts as consumed only if handleClick returns true.
                        return span.handleClick()
                    }
                    return true
                }
            }
        }

        // 未命中任何 QuoteTagSpan，返回默认逻辑
        return super.onTouchEvent(widget, buffer, event)
    }
}
