package com.briretec.llm.assistant.main.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Links stay clickable in a text view whose lines scroll inside it: while the text can scroll, its
 * parent leaves the drag to it.
 */
class ScrollableLinkMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            widget.parent?.requestDisallowInterceptTouchEvent(
                widget.canScrollVertically(1) || widget.canScrollVertically(-1)
            )
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
