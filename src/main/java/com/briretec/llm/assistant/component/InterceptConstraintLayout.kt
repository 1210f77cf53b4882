/*
 * A ConstraintLayout whose interceptTouchEvent flag, while true, makes it claim every touch from
 * its children; while false, the default interception applies.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class InterceptConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var interceptTouchEvent: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev)
    }
}
