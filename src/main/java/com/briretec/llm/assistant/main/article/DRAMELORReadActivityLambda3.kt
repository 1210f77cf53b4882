/*
 * Routes touches by id, sending id 0 to handleTouch and any other id to handleTouchAlt, and
 * returns the handler's result as the consumed flag.
 */
package com.briretec.llm.assistant.main.article

import android.view.MotionEvent
import android.view.View

class DRAMELORReadActivityLambda3(
    private val activity: DRAMELORReadActivity,
    private val id: Int
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (id) {
            0 -> {

                return DRAMELORReadActivity.handleTouch(activity, v, event)
            }
            else -> {

                return DRAMELORReadActivity.handleTouchAlt(activity, v, event)
            }
        }
    }
}
