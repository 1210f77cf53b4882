/*
 * Inflates a selection layout into itself and offers show and hide, which switch visibility
 * between VISIBLE and GONE without animation.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.briretec.llm.assistant.main.R

class InputAnswerSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.ah_aic_input_answer_select_layout, this, true)
    }

    fun show() {
        // Returns early when already visible, so repeated calls do nothing.
        if (visibility == View.VISIBLE) return
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
