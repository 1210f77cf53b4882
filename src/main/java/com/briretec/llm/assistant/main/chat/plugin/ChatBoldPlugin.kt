/*
 * Markwon plugin that runs a TextView's text through ChatBoldParser after Markwon has set it, so
 * `**` pairs still left become bold spans, and writes the result back to the view.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spannable
import android.widget.TextView
import com.briretec.llm.assistant.main.utils.loge
import io.noties.markwon.AbstractMarkwonPlugin

class ChatBoldPlugin: AbstractMarkwonPlugin() {
    private val parser by lazy { ChatBoldParser() }
    override fun afterSetText(textView: TextView) {
        super.afterSetText(textView)
        try {
            val span = textView.text ?: return
            // Null, non-Spannable or blank text stays as Markwon rendered it.
            if (span !is Spannable || span.isBlank()) return
            textView.text = parser.parseAnyCharacterBold(span)
        } catch (e: Exception) {
            // A parsing failure is only logged, and the TextView keeps the text Markwon set.
            loge("ChatBoldPlugin " + e.message)
        }
    }
}
