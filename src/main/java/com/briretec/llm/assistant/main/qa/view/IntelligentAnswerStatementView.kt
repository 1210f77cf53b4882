/*
 * Draws a disclaimer row: a short text centred between two 1-pixel gradient rules that share the
 * leftover width equally. The children are built once in the constructor, and setStatement only
 * swaps the text.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px

/**
 * 回答免责声明
 */
class IntelligentAnswerStatementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val statementView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val leftLine = View(context).apply {
            // Zero width with weight 1 on both rules makes them split whatever width the text
            // leaves, which keeps the text centred. The height is 1 pixel, not dp.
            layoutParams = LayoutParams(0, 1, 1f)
            setBackgroundResource(R.drawable.ah_aic_shape_00c8c8c8_to_8f666666)
        }
        statementView = TextView(context).apply {
            textSize = 12f
            // The colour is found by resource name in the app's package at runtime, not through R.
            setTextColor(ContextCompat.getColor(context, context.resources.getIdentifier("token_text_disabled", "color", context.packageName)))
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        val rightLine = View(context).apply {
            layoutParams = LayoutParams(0, 1, 1f)
            setBackgroundResource(R.drawable.ah_aic_shape_8f666666_to_00c8c8c8)
        }
        // The order of adding sets the left-to-right placement. The margins set below go onto the
        // same params object after adding, which leaves a 12dp gap on each side of the text.
        addView(leftLine)
        addView(statementView)
        addView(rightLine)
        (statementView.layoutParams as MarginLayoutParams).leftMargin = 12.dp2px()
        (statementView.layoutParams as MarginLayoutParams).rightMargin = 12.dp2px()

        setPadding(0, 0, 0, 12.dp2px())
    }

    fun setStatement(statement: String) {
        statementView.text = statement
    }
}
