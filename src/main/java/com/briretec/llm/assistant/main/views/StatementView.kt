/*
 * Lays out a horizontal row with a gradient line, a text label, and a mirrored gradient line. Both
 * lines have zero width and equal weight, so they split the space left by the text evenly, and
 * each is 1 px tall. The label and the margin around it come from the StatementView styleable
 * attributes, and setText can change the label later.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R

class StatementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    private val textView: TextView;


    init {
        // 设置父布局的方向为水平方向
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // With no attributes, getString returns null, which shows as empty text, and the margin
        // falls back to 0.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatementView)
        val text = typedArray.getString(R.styleable.StatementView_statement_text)
        val textMargin = typedArray.getDimension(R.styleable.StatementView_statement_margin, 0f)
        typedArray.recycle()

        // 创建左侧的 View
        val leftView = View(context).apply {
            layoutParams = LayoutParams(0, 1, 1f)
            setBackgroundResource(R.drawable.ah_aic_shape_00c8c8c8_to_8f666666)
        }
        // 创建中间的 TextView
        val middleTextView = TextView(context).apply {
            textSize = 12f
            setTextColor(
                ContextCompat
                    .getColor( context, context.resources.getIdentifier("token_text_disabled", "color", context.packageName) )
            )
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
        }
        textView = middleTextView

        // 创建右侧的 View
        val rightView = View(context).apply {
            layoutParams = LayoutParams(0, 1, 1f)
            setBackgroundResource(R.drawable.ah_aic_shape_8f666666_to_00c8c8c8)
        }

        addView(leftView)
        addView(middleTextView)
        // After the label is added, its left and right margins are set, truncated to whole pixels,
        // so 8.7 becomes 8.
        addView(rightView)

        (textView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = textMargin.toInt()
        (textView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = textMargin.toInt()
        setText(text ?: "")
    }

    fun setText(text: String) {
        textView.text = text
    }


}
