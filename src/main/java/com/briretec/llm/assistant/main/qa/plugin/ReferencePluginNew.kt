/*
 * Rewrites citation tags of the form [m:c,...] in a TextView's rendered text. Each colon pair is
 * shown as "[m]" with a ReferenceTagSpanNew carrying m, c and the whole tag set, and a single
 * space with a SpacingSpan is placed between neighbouring pairs. As in the older plugin, the
 * Markwon hooks pass everything through unchanged and afterSetText does the work. It collects all
 * matches, rewrites them from the end of the text backwards, then sets the new text and a
 * ReferenceMovementMethodNew instance.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.briretec.llm.assistant.main.chat.plugin.ReferenceMovementMethodNew
import com.briretec.llm.assistant.main.chat.plugin.SpacingSpan
import com.briretec.llm.assistant.main.utils.loge
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import java.util.regex.Pattern

class ReferencePluginNew(
    private val textColor: Int,
    private val onReferenceClick: (messageServerId: Int, citationCode: Int, representativeIds: Set<String>) -> Unit,
) : AbstractMarkwonPlugin() {

    /**
     * Each element must be digits, a colon and digits: "[4:2,5:1]" matches with group 1 "4:2,5:1",
     * while "[4]" or "[4: 2]" do not.
     */
    private val referencePattern = Pattern.compile("\\[(\\d+:\\d+(?:,\\d+:\\d+)*)\\]")
    /**
     * Value handed to every SpacingSpan placed between adjacent tags.
     */
    private val tagSpacing = 6

    data class MatchData(
        val start: Int,
        val end: Int,
        val fullTag: String,
        val numTags: Set<String>,
    )

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
    }

    override fun processMarkdown(markdown: String): String {
        return markdown
    }

    override fun afterSetText(textView: TextView) {
        try {
            super.afterSetText(textView)

            val text = textView.text
            // Only Spannable, non-empty text is rewritten; anything else is left as set.
            if (text !is Spannable || text.isEmpty()) return

            // Edits are made on a copy, and the view is assigned only once at the end.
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
                val numbers = numbersStr.split(",").map{it.trim()}.toSet()
                // Pairs stay strings; the set collapses repeats, so "[1:2,1:2]" gives one tag, and
                // keeps first-seen order.
                matches.add(MatchData(start, end, fullTag, numbers))
            }

            if (matches.isEmpty()) return

            // 反向遍历，避免位置偏移问题
            matches.sortedByDescending { it.start }.forEach { matchData ->
                // 删除原始标记
                spannableBuilder.delete(matchData.start, matchData.end)
                // Going from the last match backwards keeps the stored starts of earlier matches
                // valid while text is deleted and inserted.
                var currentPos = matchData.start
                // 插入新的文本
                matchData.numTags.forEachIndexed { index, numTag ->
                    val messageId = numTag.split(":")[0].toIntOrNull()
                    val citeCode = numTag.split(":")[1].toIntOrNull()
                    if (messageId != null && citeCode != null) {
                        // Unlike the older plugin, the brackets stay in the displayed text.
                        val displayText = "[$messageId]"
                        // 插入显示文本
                        spannableBuilder.insert(currentPos, displayText)
                        // 创建并设置span
                        val span = ReferenceTagSpanNew(
                            textColor = textColor,
                            text = displayText,
                            referenceNumber = messageId,
                            index = citeCode,
                            allReferenceNumbers = matchData.numTags,
                            onReferenceClick = onReferenceClick
                        )
                        // EXCLUSIVE_EXCLUSIVE keeps later insertions at either edge, such as the
                        // spacer, out of this span.
                        spannableBuilder.setSpan(
                            span,
                            currentPos,
                            currentPos + displayText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        currentPos += displayText.length
                        // 插入间距
                        if (index < matchData.numTags.size - 1) {
                            val spacingSpan = SpacingSpan(tagSpacing)
                            spannableBuilder.insert(currentPos, " ")
                            spannableBuilder.setSpan(
                                spacingSpan,
                                currentPos,
                                currentPos + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            currentPos += 1
                        }
                    }
                }
            }

            // 设置新的文本
            textView.text = spannableBuilder

            // 设置点击事件
            textView.movementMethod = ReferenceMovementMethodNew.getInstance()

        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so rendering continues with whatever text the
            // view already had.
            loge("reference plugin", e)
        }
    }
}
