/*
 * Lets outside code decide touch interception and observe touch events through lambdas. A set
 * intercept lambda fully replaces the FrameLayout's own decision; without one, the default
 * applies.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 可由外部设置触摸拦截与触摸回调的 FrameLayout
 */
class TouchedFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var interceptTouchListener: ((MotionEvent?) -> Boolean)? = null

    private var touchListener: ((MotionEvent?) -> Unit)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return interceptTouchListener?.invoke(ev) ?: super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The touch lambda only observes: whether the event is consumed is still the FrameLayout's
        // default result.
        touchListener?.invoke(event)
        return super.onTouchEvent(event)
    }

    fun setOnInterceptTouchListener(listener: (MotionEvent?) -> Boolean) {
        interceptTouchListener = listener
    }

    fun setTouchedListener(listener: (MotionEvent?) -> Unit) {
        touchListener = listener
    }
}
