/*
 * Inserts a zero-width space after the first newline of every run of newlines, and after a last
 * line that lacks a newline, before passing text to the base TextView. setText sends
 * SpannableString input through processSpannableText, which rebuilds the string with processText
 * and shifts each span by mapOffset's count of spacers before it. Any other text is flattened with
 * toString and loses its spans. Null text is shown as empty.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.logd

class ListBlockTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(
        context,
        attrs
    )

    // 定义常量
    private val lineSpacingHeight = dp2px(8f).toInt()
    private val SPACING_CHAR = '\u200B' // Zero Width Space

    // 自定义 LineHeightSpan 用于增加行间距
    inner class CustomLineHeightSpan(private val height: Int) : LineHeightSpan {
        override fun chooseHeight(
            text: CharSequence,
            start: Int,
            end: Int,
            spanstartv: Int,
            lineHeight: Int,
            fm: Paint.FontMetricsInt
        ) {
            // Raising bottom and descent by the same amount adds height pixels of space below each
            // line the span covers.
            fm.bottom += height
            fm.descent += height
        }
    }

    private fun logSpanInfo(text: CharSequence) {
        if (text !is Spanned) {
            logd("传入的文本不是 Spanned 类型")
            return
        }

        // 获取所有的 span
        val spans = text.getSpans(0, text.length, Any::class.java)

        logd("发现 ${spans.size} 个 span")

        // 遍历并记录每个 span 的信息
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

    private fun processSpannableText(text: SpannableString): SpannableString {
        // 提取原始文本
        val originalText = text.toString()

        // 处理文本（添加间隔字符）
        val processedText = processText(originalText)

        // 创建新的 SpannableString
        val newSpannable = SpannableString(processedText)

        // 复制原始的 span
        val spans = text.getSpans(0, text.length, Any::class.java)
        for (span in spans) {
            // The same span objects are attached to the new text at shifted offsets, with their
            // original flags.
            val start = mapOffset(originalText, text.getSpanStart(span))
            val end = mapOffset(originalText, text.getSpanEnd(span))
            val flags = text.getSpanFlags(span)

            // 注意：需要检查 span 范围是否有效
            if (start >= 0 && end <= newSpannable.length) {
                newSpannable.setSpan(span, start, end, flags)
            }
        }

        return newSpannable
    }

    // 将原始文本中的偏移量映射到插入间隔字符后的偏移量
    private fun mapOffset(text: String, offset: Int): Int {
        var shift = 0
        var lastCharIsNewline = false
        // The shift is the number of newline runs before offset, one spacer each: for a, newline,
        // newline, b, offset 2 sees one run and maps to 3, the second newline in the processed
        // text; offset 4 maps to 5.
        for (i in 0 until offset.coerceIn(0, text.length)) {
            if (text[i] == '\n') {
                if (!lastCharIsNewline) shift++
                lastCharIsNewline = true
            } else {
                lastCharIsNewline = false
            }
        }
        return offset + shift
    }

    // 在每段连续换行的第一个换行后及非换行结尾处插入间隔字符
    private fun processText(text: String): String {
        val builder = StringBuilder()
        var lastCharIsNewline = false

        for (char in text) {
            builder.append(char)
            if (char == '\n') {
                // Only the first newline of a run gets a spacer, so two newlines become newline,
                // spacer, newline.
                if (!lastCharIsNewline) {
                    builder.append(SPACING_CHAR)
                }
                lastCharIsNewline = true
            } else {
                lastCharIsNewline = false
            }
        }

        // Empty text stays empty. A trailing spacer is never counted by mapOffset, so it lies
        // after every mapped span end.
        if (text.isNotEmpty() && text.last() != '\n') {
            builder.append(SPACING_CHAR)
        }

        return builder.toString()
    }


    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text == null) {
            super.setText("", type)
            return
        }

        // 记录传入的 Spannable 信息
        logSpanInfo(text)

        // 如果输入是 SpannableString，特别处理其中的 span
        val processedText = when (text) {
            is SpannableString -> processSpannableText(text)
            else -> processText(text.toString())
        }

        // This constructor copies spans from a Spanned source, so a SpannableString result keeps
        // its spans.
        val spannable = SpannableString(processedText)

        super.setText(spannable, type)
    }


}
