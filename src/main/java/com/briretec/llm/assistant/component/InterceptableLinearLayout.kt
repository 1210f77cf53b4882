/*
 * A LinearLayout that handles every touch itself while interceptEnabled is true. Dispatch goes
 * straight to its own onTouchEvent, which turns each ACTION_UP into a click, and children cannot
 * veto the interception. While the flag is false it acts as a plain LinearLayout, except that its
 * own onTouchEvent consumes nothing. In either mode, the registered listener sees each ACTION_UP
 * before it is dispatched.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class InterceptableLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onDispatchEvent: ((MotionEvent) -> Unit)? = null
    var interceptEnabled: Boolean = false

    fun setOnDispatchEventListener(onEvent: (MotionEvent) -> Unit) {
        onDispatchEvent = onEvent
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This runs before the mode check, so the listener fires on ACTION_UP whether or not
        // children get the event.
        if (ev.action == MotionEvent.ACTION_UP) {
            onDispatchEvent?.invoke(ev)
        }
        return if (interceptEnabled) {
            onTouchEvent(ev)
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (interceptEnabled) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (interceptEnabled) {
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
            }
            true
        } else {
            false
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // Requests are ignored while intercepting, so a child cannot switch interception off in
        // the middle of a gesture.
        if (interceptEnabled) {
            return
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }
}
