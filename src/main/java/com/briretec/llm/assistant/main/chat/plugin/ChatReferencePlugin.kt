/*
 * After Markwon sets a message's text, this plugin rewrites reference markers such as "[3:1,5:2]"
 * into clickable numbered tags, and it leaves the markdown source unchanged. afterSetText copies
 * the view's text and collects every marker. It then rewrites the markers from the last to the
 * first, so offsets found by the matcher stay valid. Each "number:index" pair becomes its number
 * text, covered by a ChatReferenceTagSpan that holds the click callback. The rewritten copy is
 * then set back on the view, together with the shared movement method.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import java.util.regex.Pattern

class ChatReferencePlugin(
    private val textColor: Int,
    private val backgroundColor: Int = Color.parseColor("#E7E7E7"),
    private val onReferenceClick: (Int, Int, Set<Int>) -> Unit
) : AbstractMarkwonPlugin() {
    /**
     * Group 1 is the comma list inside the brackets, for example "3:1,5:2" from "[3:1,5:2]". A
     * marker with no colon, such as "[3]", does not match.
     */
    private val referencePattern = Pattern.compile("\\[(\\d+:\\d+(?:,\\d+:\\d+)*)\\]")
    private val tagSpacing = dp2px(1)

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
       // 已经处理过，不用处理
    }

    override fun afterSetText(textView: TextView) {
        try {
            super.afterSetText(textView)
            val text = textView.text
            // Only non-empty spannable text is rewritten, so plain String text is left as it is.
            if (text !is Spannable || text.isEmpty()) return

            // Edits go to this copy, and the view only sees them once the copy is assigned back.
            val spannedText = SpannableStringBuilder(text)

            val matcher = referencePattern.matcher(spannedText)
            val matches = mutableListOf<MatchData>()

            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val originalTag = matcher.group(0) ?: continue
                val numbersStr = matcher.group(1) ?: continue

                // Identical pairs collapse, so "[3:1,3:1]" yields a single tag.
                val uniqueNumbers = numbersStr.split(",").map{it.trim()}.toSet()

                matches.add(MatchData(
                    start,
                    end,
                    originalTag,
                    uniqueNumbers
                ))
            }

            if (matches.isEmpty()) return

            if (matches.size > 1) {
                // Rewriting from the highest start means a deletion or insertion never shifts a
                // match that is still waiting.
                matches.sortByDescending {it.start}
            }

            for (match in matches) {
                spannedText.delete(match.start, match.end)

                // The distinct leading numbers of this marker are given to every tag in it.
                // "[3:1,3:2,5:1]" gives {3, 5}. A leading part that does not fit in an Int becomes
                // 0.
                val uniqueNumbers = match.numTags.map {
                    val splitNums = it.split(":")
                    splitNums[0].toIntOrNull() ?: 0
                }.toSet()
                var currentStart = match.start
                for (numberTag in match.numTags) {
                    val splitNums = numberTag.split(":")
                    val number = splitNums[0].toIntOrNull()
                    val index = splitNums[1].toIntOrNull()
                    // A pair whose number or index overflows Int gets no tag.
                    if (number != null && index != null) {
                        val placeholder = number.toString()
                        // 在删除后的位置插入占位符
                        spannedText.insert(currentStart, placeholder)

                        spannedText.setSpan(
                            ChatReferenceTagSpan(
                                backgroundColor,
                                textColor,
                                dp2px(4).toFloat(),
                                placeholder,
                                number,
                                uniqueNumbers,
                                onReferenceClick,
                                index
                            ),
                            currentStart,
                            currentStart + placeholder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // 更新位置：加上占位符的长度

                        currentStart += placeholder.length

                        // A single space separates tags but none follows the last one, so
                        // "[3:1,5:2]" becomes "3 5".
                        if (match.numTags.size > 1 && numberTag != match.numTags.last()) {
                            spannedText.insert(currentStart, " ")
                            currentStart += 1
                        }
                    }

                }
            }
            textView.text = spannedText
            // 设置 MovementMethod
            textView.movementMethod = ChatReferenceMovementMethod.Companion.getInstance()
        } catch (e: Exception) {
            // An exception before the text is reassigned leaves the view showing Markwon's output.
            loge("reference plugin", e)
        }
    }

    /**
     * Holds one marker's range in the original text, its full tag, and its distinct "number:index"
     * strings.
     */
    data class MatchData(
        val start: Int,
        val end: Int,
        val fullTag: String,
        val numTags: Set<String>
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

    /**
     * Markers must survive markdown parsing so that afterSetText can find them in the rendered
     * text.
     */
    override fun processMarkdown(markdown: String): String {
        // 这里不进行处理。后续在渲染的时候再进行处理。
        return markdown
    }

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
    }
}
