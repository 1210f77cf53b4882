/*
 * A Markwon hook that runs the bracket-bold parser on a TextView's text after Markwon has set it.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.text.Spannable
import android.widget.TextView

import com.briretec.llm.assistant.main.utils.loge

import io.noties.markwon.AbstractMarkwonPlugin

class MarkFormatExtensionCharacterBoldPlugin : AbstractMarkwonPlugin() {

    private val parser: MarkFormatExtensionCharacterBoldParser by lazy {
        MarkFormatExtensionCharacterBoldParser()
    }

    override fun afterSetText(textView: TextView) {
        super.afterSetText(textView)
        try {
            val spannable = textView.text
            // Blank text or text without spans is left as it is. If the parser throws, the error
            // is logged and the Markwon output stays.
            if (spannable is Spannable && spannable.isNotBlank()) {
                textView.text = parser.parseAnyCharacterBold(spannable)

            }
        } catch (e: Exception) {
            loge("AnyCharacterBoldPlugin ${e.message}")
        }
    }
}
