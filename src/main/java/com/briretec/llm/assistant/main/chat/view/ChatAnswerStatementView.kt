/*
 * Grey status text under an answer that starts at 14sp; setStatement changes the text and the size
 * together.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.briretec.llm.assistant.main.R

/**
 * 回答异常或停止时的提示语（如“已为您停止生成”），可指定字号（sp）。
 */
class ChatAnswerStatementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        setTextColor(resources.getColor(R.color.ah_aic_color_666666))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    fun setStatement(statement: String?, textSizeSp: Int = 14) {
        // A null statement shows as empty text, and each call resets the size, so leaving out
        // textSizeSp brings it back to 14sp.
        text = statement.orEmpty()
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
    }
}
