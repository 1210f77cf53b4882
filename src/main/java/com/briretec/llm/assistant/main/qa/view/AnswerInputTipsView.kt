/*
 * Shows and hides a tips overlay inflated from a layout, fading it in when shown. Callers can also
 * hide just its background view while the overlay stays visible.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.briretec.llm.assistant.main.R
import com.nineoldandroids.animation.ObjectAnimator

class AnswerInputTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val backgroundView: View = LayoutInflater.from(context)
        .inflate(R.layout.ah_aic_answer_input_tips_layout, this, true)
        .findViewById<View>(R.id.ai_answer_input_tips_bg_view)

    fun show() {
        backgroundView.visibility = View.VISIBLE    // 随时随地显示背景
        // The early return means the fade runs only when the view goes from hidden to visible;
        // because the background is reset above first, show restores it even when already visible.
        if (visibility == View.VISIBLE) return
        visibility = View.VISIBLE

        ObjectAnimator.ofFloat(this, "alpha", 0F, 1F).run {
            duration = 200
            start()
        }
    }

    fun clearBackground() {
        backgroundView.visibility = View.GONE
    }

    fun hide() {
        visibility = View.GONE
    }
}
