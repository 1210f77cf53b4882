/*
 * A TextView that inserts a zero-width space after the first newline of each run of newlines, and
 * at the end of text that does not end in a newline, before passing the text to the base class.
 * setText sends a SpannableString through processSpannableText. That method rebuilds the string
 * with processText and moves each original span by the offset mapOffset computes. Any other text
 * is reduced to its plain string first. Spans found on incoming text are logged.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.logd

class ChatListBlockTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private val lineSpacingHeight = dp2px(8f).toInt()
    private val SPACING_CHAR = '\u200B' // Used zero width character as marker

    /**
     * Style attribute and resource arguments are dropped; both constructors delegate to the
     * two-argument one.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(context, attrs)

    /**
     * Adds height pixels below each line it covers by pushing both bottom and descent of the font
     * metrics down.
     */
    inner class CustomLineHeightSpan(private val height: Int) : LineHeightSpan {
        override fun chooseHeight(
            text: CharSequence,
            start: Int,
            end: Int,
            spanstartv: Int,
            lineHeight: Int,
            fm: Paint.FontMetricsInt
        ) {
            fm.apply {
                bottom += height
                descent += height // Maintain baseline alignment
            }
        }
    }

    private fun logSpanInfo(text: CharSequence) {
        if (text !is Spanned) {
            logd("传入的文本不是 Spanned 类型")
            return
        }

        // Asking for Any collects every span regardless of its type.
        val spans = text.getSpans(0, text.length, Any::class.java)
        logd("发现 ${spans.size} 个 span")

        for (span in spans) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            val spanText = text.subSequence(spanStart, spanEnd).toString()

            logd("Span 类型: ${span.javaClass.simpleName}")
            logd("Span 范围: $spanStart - $spanEnd")
            logd("Span 文本: $spanText")
            logd("--------------------")
        }
    }

    /**
     * Spans are moved past the markers inserted before them. The processed text is never shorter than the
     * input, so the range check only drops spans with a negative start.
     */
    private fun processSpannableText(text: SpannableString): SpannableString {
        val baseText = text.toString()
        val processedText = processText(baseText)
        val result = SpannableString(processedText)

        // 复制所有原始span
        val spans = text.getSpans(0, text.length, Any::class.java)
        for (span in spans) {
            val start = mapOffset(baseText, text.getSpanStart(span))
            val end = mapOffset(baseText, text.getSpanEnd(span))
            val flags = text.getSpanFlags(span)

            // 仅保留位于新文本范围内的原始span
            if (start >= 0 && end <= result.length) {
                result.setSpan(span, start, end, flags)
            }
        }

        return result
    }

    private fun mapOffset(text: String, offset: Int): Int {
        var shift = 0
        for (i in 0 until offset) {
            if (text[i] == '\n' && (i == 0 || text[i - 1] != '\n')) shift++
        }
        return offset + shift
    }

    private fun processText(text: String): String {
        val result = StringBuilder()
        var lastWasNewline = false

        // Process each character
        for (i in text.indices) {
            val currentChar = text[i]
            result.append(currentChar)
            if (currentChar == '\n') {
                if (!lastWasNewline) {
                    result.append(SPACING_CHAR)
                }
                lastWasNewline = true
            } else lastWasNewline = false
        }

        // Handle last character if needed
        if (text.isNotEmpty() && text.last() != '\n') {
            result.append(SPACING_CHAR)
        }

        return result.toString()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Null is shown as empty text.
        if (text == null) {
            super.setText("", type)
            return
        }

        logSpanInfo(text)

        var processedText: CharSequence = if (text is SpannableString) {
            processSpannableText(text)
        } else processText(text.toString())

        // Wrapping here means the base class always receives a SpannableString.
        processedText = SpannableString(processedText)
        super.setText(processedText, type)
    }
}
