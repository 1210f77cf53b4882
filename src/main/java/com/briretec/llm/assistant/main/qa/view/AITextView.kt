/*
 * Subclasses AppCompatTextView with no added behaviour; JvmOverloads generates the constructors
 * that layout inflation calls.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class AITextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context, attrs, defStyleAttr
) {

}
