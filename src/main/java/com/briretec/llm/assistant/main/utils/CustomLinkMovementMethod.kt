/*
 * Handles taps on a TextView so that a ClickableSpan fires only when the touch falls inside the
 * span's drawn horizontal extent on the touched line, with a few pixels of slack. The touch point
 * is mapped into layout coordinates and the line under it is found. That line's spans are then
 * tested in order, and the first hit decides the result.
 */
package com.briretec.llm.assistant.main.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * 自定义的关于点击事件的实现
 */
class CustomLinkMovementMethod : LinkMovementMethod() {
    companion object {
        private var instance: CustomLinkMovementMethod? = null
        fun getInstance(): CustomLinkMovementMethod {
            if (instance == null) {
                instance = CustomLinkMovementMethod()
            }
            return instance!!
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        
        // Only process DOWN and UP events
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false
        }
        
        // Get touch position
        val x = event.x - widget.totalPaddingLeft + widget.scrollX
        val y = event.y - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout
        val line = layout.getLineForVertical(y.toInt())
        
        // Check if touch is within the vertical bounds of the line
        val lineTop = layout.getLineTop(line)
        val lineBottom = layout.getLineBottom(line)
        if (y < lineTop || y > lineBottom) {
            return false
        }
        
        // Get all links in this line
        val links = buffer.getSpans(
            layout.getLineStart(line),
            layout.getLineEnd(line),
            ClickableSpan::class.java
        )
        
        // Check each link span to see if the touch is within its horizontal bounds
        for (span in links) {
            val spanStart = buffer.getSpanStart(span)
            val spanEnd = buffer.getSpanEnd(span)

            //计算span的起始位置和结束位置
            val startHorizontal = if (spanStart <= layout.getLineStart(line)) layout.getLineLeft(line) else layout.getPrimaryHorizontal(spanStart)
            val endHorizontal = if (spanEnd >= layout.getLineEnd(line)) layout.getLineRight(line) else layout.getPrimaryHorizontal(spanEnd)
            
            logd("Span边界: start=$startHorizontal, end=$endHorizontal, x=$x")
            // For example, if a span is drawn from 40 to 90 px, a touch at x = 94 still hits
            // because 94 <= 95.
            val tolerance = 5 // 像素容差
            
            if(x>=startHorizontal-tolerance && x<=endHorizontal+tolerance){
                // A DOWN inside a span returns false, so only the UP calls onClick.
                if (action == MotionEvent.ACTION_UP) {
                    logd("点击命中: span $span")
                    span.onClick(widget)
                    return true
                } else {
                    return false
                }
            }
        }
        return false
    }
}
