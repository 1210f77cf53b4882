/*
 * Strips bracketed numeric markers such as "[3]" or "[1,2]" from the rendered markdown. It then
 * sets the result as a plain String, which drops Markwon's spans, and runs onComplete.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spanned
import android.widget.TextView
import io.noties.markwon.Markwon
import java.util.regex.Pattern

class ChatTextSetter : Markwon.TextSetter {

    private val referencePattern = Pattern.compile("\\[\\d+(,\\d+)*\\]")

    override fun setText(
        textView: TextView,
        markdown: Spanned,
        bufferType: TextView.BufferType,
        onComplete: Runnable
    ) {

        val matcher = referencePattern.matcher(markdown)
        val stringBuilder = StringBuilder()
        stringBuilder.append(markdown)
        // 已删除的字符数，用于把原文中的位置换算到 stringBuilder 中
        var removed = 0
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            matcher.group()

            // 删除引用标记
            stringBuilder.delete(start - removed, end - removed)
            removed += end - start
        }
        textView.text = stringBuilder.toString()
        onComplete.run()
    }
}
