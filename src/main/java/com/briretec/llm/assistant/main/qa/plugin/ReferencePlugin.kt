/*
 * After Markwon puts rendered text into a TextView, this plugin finds bracketed citation tags such
 * as [1,3] and deletes them. It writes each number back as plain digits carrying a
 * ReferenceTagSpan, with neighbouring numbers separated by a space. The other hooks pass
 * configuration and markdown through unchanged, so all the work happens in afterSetText on the
 * finished spannable. All matches are collected first and then rewritten from last to first.
 * Finally the rebuilt text replaces the view's text and a ReferenceMovementMethod instance is
 * installed so the spans can react to touches.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import java.util.regex.Pattern

class ReferencePlugin(
    context: Context,
    private val textColor: Int,
    private val backgroundColor: Int = context.resources.getIdentifier("token_bg_subtle", "color", context.packageName)
        .let {
            if (it != 0) {
                ContextCompat.getColor(context, it)
            } else {
                Color.parseColor("#E7E7E7")
            }
        },
    private val onReferenceClick: (citationCode: Int, representativeIds: Set<Int>) -> Unit
) : AbstractMarkwonPlugin() {

    // Matches one or more comma-separated digit runs inside square brackets, with no spaces: "[2]"
    // and "[1,12]" match, while "[1, 2]" and "[a]" do not; group 1 is the text between the
    // brackets.
    private val referencePattern = Pattern.compile("\\[(\\d+(?:,\\d+)*)\\]")
    private val tagSpacing = dp2px(1)

    data class MatchData(
        val start: Int,
        val end: Int,
        val fullTag: String,
        val numbers: Set<Int>
    )

    data class Replacement(
        val start: Int,
        val end: Int,
        val originalTag: String,
        val numbers: Set<Int>
    )

    data class SpanPlacement(
        val number: Int,
        val start: Int,
        val end: Int,
        val allNumbers: Set<Int>
    )

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
    }

    // No preprocessing: the markdown reaches the parser unchanged.
    override fun processMarkdown(markdown: String): String {
        return markdown
    }

    override fun afterSetText(textView: TextView) {
        try {
            super.afterSetText(textView)

            val text = textView.text
            // Plain String or empty text leaves the view untouched.
            if (text !is Spannable || text.isEmpty()) return

            // Work on a copy so the existing Markwon spans are kept while offsets change, and the
            // view is only updated once at the end.
            val spannableBuilder = SpannableStringBuilder(text)
            val matches = mutableListOf<MatchData>()

            // 查找所有匹配
            val matcher = referencePattern.matcher(spannableBuilder)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val fullTag = matcher.group(0) ?: continue
                val numbersStr = matcher.group(1) ?: continue

                // 解析数字
                val numbers = numbersStr.split(",")
                    .mapNotNull { it.trim().toIntOrNull() }
                    .toSet()

                // The set removes duplicates, so "[3,3]" yields {3}, and keeps first-seen order.
                // toIntOrNull drops a digit run too large for Int, so such a tag is deleted and
                // nothing is inserted for it.
                matches.add(MatchData(start, end, fullTag, numbers))
            }

            if (matches.isEmpty()) return

            // 反向遍历，避免位置偏移问题
            matches.sortedByDescending { it.start }.forEach { matchData ->
                // 删除原始标记
                spannableBuilder.delete(matchData.start, matchData.end)
                // Rewriting from the last match backwards means each edit only shifts text after
                // it, so the stored starts of earlier matches stay valid. Trace for "[1,12]" at
                // offset 10: it is deleted, "1" goes to 10..11, a space to 11, and "12" to 12..14.
                var currentPos = matchData.start
                // 插入新的文本
                var isFirst = true
                matchData.numbers.forEach { number ->
                    if (!isFirst) {
                        // 不是第一个数字，需要添加空格
                        spannableBuilder.insert(currentPos, " ")
                        currentPos += 1
                    }
                    val numberChar = number.toString()
                    spannableBuilder.insert(currentPos, numberChar)
                    // 设置 span
                    val span = ReferenceTagSpan(
                        backgroundColor,
                        textColor,
                        dp2px(4f),
                        numberChar,
                        number,
                        matchData.numbers,
                        onReferenceClick
                    )
                    // The span covers only the digits, not the separating space;
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of it.
                    val start = currentPos
                    val end = currentPos + numberChar.length
                    spannableBuilder.setSpan(
                        span,
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    currentPos += numberChar.length
                    isFirst = false
                }
            }

            // 设置新的文本
            textView.text = spannableBuilder

            // 设置点击事件
            textView.movementMethod = ReferenceMovementMethod.getInstance()

        } catch (e: Exception) {
            // Any exception is logged and swallowed; a failure during scanning or rebuilding
            // leaves the view's original text, because the view is only assigned after the loop.
            loge("reference plugin", e)
        }
    }
}
