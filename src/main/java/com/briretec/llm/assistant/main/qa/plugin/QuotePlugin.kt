/*
 * Turns inline citation markers such as [3:1] or [3:1,5:2], already rendered into a TextView, into
 * styled chips built from reference data. After Markwon sets the text, afterSetText scans a copy
 * with referencePattern and records each match with its spacing flags. It then walks the matches
 * from last to first, deletes each marker, picks one reference, and inserts a short label covered
 * by a QuoteTagSpan bound to the view. Once the new text is set, adjustSpacingByLayout measures
 * the real lines and removes chip spacing at line edges, deferring through post while the view has
 * no width. Any exception is logged, and the view keeps whatever text it last received.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.chat.plugin.QuoteMovementMethod
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import java.util.regex.Pattern

/**
 * Size defaults are converted from dp once, when the plugin is constructed. referencesProvider is
 * called again for every sort looked up, so it should return the current list each time.
 * onReferenceClick is handed unchanged to every chip span.
 */
class QuotePlugin(
    private val textColor: Int,
    private val backgroundColor: Int = Color.parseColor("#f1f7f7"),
    private val cornerRadius: Float = 4f.dp2px(),
    private val paddingHorizontal: Float = 4f.dp2px(),
    private val paddingVertical: Float = 2.5f.dp2px(),

    private val iconSize: Float = 10f.dp2px(),
    private val iconTextGap: Float = 1f.dp2px(),
    private val referencesProvider: (() -> List<MultiSearchItem>)? = null,
    private val onReferenceClick: (content: String, index: Int, numTags: Set<String>) -> Unit
) : AbstractMarkwonPlugin() {

    // 正则表达式：匹配 [sort:num] 或 [sort1:num1,sort2:num2] 格式
    private val referencePattern = Pattern.compile("\\[(\\d+:\\d+(?:,\\d+:\\d+)*)\\]")

    private val tagSpacing = 6

    // 数据类，用于存储匹配结果
    data class MatchData(
        val start: Int,
        val end: Int,
        val fullTag: String,
        val numTags: Set<String>,
        val needStartSpacing: Boolean,
        val needEndSpacing: Boolean
    )

    /**
     * 检查当前spacing设置是否合理，如果不合理则重新计算
     * @param textView TextView对象
     * @param spannableText Spannable文本
     * @param availableWidth 可用宽度
     */
    private fun adjustSpacingByLayout(textView: TextView, spannableText: Spannable, availableWidth: Int) {
        // 使用StaticLayout来检查当前布局
        val layout = StaticLayout.Builder.obtain(spannableText, 0, spannableText.length, textView.paint, availableWidth).build()

        // 获取所有的 QuoteTagSpan
        val spans = spannableText.getSpans(0, spannableText.length, QuoteTagSpan::class.java)

        /**
         * Each chip's offsets are checked against the measured line boundaries, so spacing that
         * would show as a gap at a line edge can be removed.
         */
        spans.forEach { spanItem ->
            val spanStart = spannableText.getSpanStart(spanItem)
            val spanEnd = spannableText.getSpanEnd(spanItem)

            // A span no longer in the text reports negative offsets and is skipped.
            if (spanStart < 0 || spanEnd < 0) return@forEach

            // 使用 getLineForOffset 获取所在行号，然后用 getLineStart 获取行首位置
            val spanStartLine = layout.getLineForOffset(spanStart)
            val lineStartOffset = layout.getLineStart(spanStartLine)

            // 获取span结束位置所在的行号，再获取该行的结束位置
            val spanEndLine = layout.getLineForOffset((spanEnd - 1).coerceAtLeast(0))
            // The span end is exclusive, so the line of its last character is looked up.
            // coerceAtLeast keeps a zero-length span at offset 0 from asking for offset -1.
            val lineEndOffset = layout.getLineEnd(spanEndLine)

            // 检查左侧spacing是否合理：如果span在行首，就不应该有左侧spacing
            val isAtLineStart = spanStart == lineStartOffset
            val correctedStartSpacing = if (isAtLineStart) 0f else spanItem.originalStartSpacing

            // 检查右侧spacing是否合理：如果span在行尾，就不应该有右侧spacing
            val isAtLineEnd = spanEnd >= lineEndOffset
            // If a line covers offsets 0..20 and a span covers 15..20, the span ends the line and
            // loses its right spacing.
            val correctedEndSpacing = if (isAtLineEnd) 0f else spanItem.originalEndSpacing
            // Both values are derived from the original spacing, not the current one, so a later
            // pass can restore spacing when a reflow moves a chip away from a line edge.
            spanItem.updateSpacing(correctedStartSpacing, correctedEndSpacing)

        }
        // 重新绘制
        textView.invalidate()
    }

    /**
     * Markdown passes through unchanged. The markers are handled only after rendering, in
     * afterSetText.
     */
    override fun processMarkdown(markdown: String): String {
        return markdown
    }

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        // 可以在这里配置自定义的链接处理等
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // 可以在这里添加自定义的 Span
    }

    override fun afterSetText(textView: TextView) {
        try {
            super.afterSetText(textView)
            val spannableText = textView.text

            // Text that is not a Spannable, or that is empty, has nothing to replace.
            if (spannableText !is Spannable || spannableText.isEmpty()) {
                return
            }

            // The edits happen on a copy, and the view's text is swapped only once, after every
            // marker has been handled.
            val builder = SpannableStringBuilder(spannableText)
            val matcher = referencePattern.matcher(builder)

            // 1. 第一次遍历：收集所有匹配信息
            val matchDatas = mutableListOf<MatchData>()
            // All matching runs over the unedited copy, so every recorded start and end refers to
            // the original text.
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()

                // 检查前后字符
                val charBefore = if (matcher.start() > 0) builder[matcher.start() - 1] else null
                val charAfter = if (matcher.end() < builder.length) builder[matcher.end()] else null

                val fullTag = matcher.group(0) ?: continue
                val numTagsGroup = matcher.group(1) ?: continue
                // For "[3:1,5:2]", group 1 is "3:1,5:2", giving {"3:1","5:2"}. Because this is a
                // set, "[3:1,3:1]" collapses to one tag and counts as a single reference.
                val numTags = numTagsGroup.split(",").map { it.trim() }.toSet()

                // 判断是否需要左侧留白
                val needStartSpacing = spacingNeeded(charBefore)
                // 后面还有字符时需要右侧留白
                val needEndSpacing = charAfter != null
                // Right spacing depends only on whether any character follows. Left spacing
                // depends on the kind of character before the marker.
                matchDatas.add(MatchData(start, end, fullTag, numTags, needStartSpacing, needEndSpacing))
            }

            if (matchDatas.isEmpty()) {
                return
            }

            // 按照 start 位置倒序排列，方便后续增删
            if (matchDatas.size > 1) {
                // Working from the highest start backwards means each delete or insert changes
                // only text after the matches still waiting, so their recorded offsets stay valid.
                matchDatas.sortByDescending { md -> md.start }
            }

            // 2. 第二次遍历：生成 Span 和元素
            for (matchData in matchDatas) {
                val start = matchData.start
                val end = matchData.end
                val originalNumTags = matchData.numTags
                val needStartSpacing = matchData.needStartSpacing
                val needEndSpacing = matchData.needEndSpacing

                // 移除原始文本
                builder.delete(start, end)

                // 解析 numTag 并查找 references
                val parsed = originalNumTags.mapNotNull { tag -> parseTag(tag) }
                if (parsed.isEmpty()) continue
                val sortList = parsed.map { it.first }
                // The provider is called once per sort. Sorts with no matching item, or with a
                // null provider, are dropped.
                val matchedReferences = sortList.mapNotNull { sort ->
                    referencesProvider?.invoke()?.find { it.sort == sort }
                }

                if (matchedReferences.isEmpty()) continue

                var matchedReference: MultiSearchItem? = null

                // 首先检查是否有包含 referenceDisplay 的参考
                val referenceDisplayItems = matchedReferences.filter { it.referenceDisplay != null }

                // Items carrying referenceDisplay win over all others. Among them the lowest
                // numeric displayPriority is chosen, and a non-numeric priority counts as
                // Int.MAX_VALUE. For priorities "2" and "1" the "1" item wins, and equal
                // priorities fall back to the order in the tag.
                if (referenceDisplayItems.isNotEmpty()) {
                    // 选择 referenceDisplay.displayPriority 最小的，相同时按 parsed 中的顺序
                    matchedReference = referenceDisplayItems.minWithOrNull(
                        compareBy<MultiSearchItem>(
                            { ref ->
                                // displayPriority 是 String，需要转换为 Int 进行比较
                                // 数值越小优先级越高
                                ref.referenceDisplay?.displayPriority?.toIntOrNull() ?: Int.MAX_VALUE
                            },
                            { ref ->
                                parsed.indexOfFirst { it.first == ref.sort }.takeIf { it >= 0 } ?: Int.MAX_VALUE
                            }
                        )
                    )
                } else {
                    // 如果没有 referenceDisplay，再检查是否有 journalIcon
                    matchedReference = matchedReferences.find { !it.journalIcon.isNullOrBlank() }

                    // 如果都没有，就按 parsed 中的顺序取第一个
                    if (matchedReference == null) {
                        // With no display data and no journal icon, the reference for the first
                        // tag written in the marker is used.
                        val firstSort = parsed.firstOrNull()?.first
                        if (firstSort != null) {
                            matchedReference = matchedReferences.find { it.sort == firstSort }
                        }
                    }
                }

                // 如果没有找到匹配的引用，跳过
                if (matchedReference == null) continue

                val selectSort = matchedReference.sort ?: parsed.first().first
                // The index is the number paired with the chosen sort. For parsed
                // [("3",1),("5",2)] with sort "5" chosen, the index is 2.
                val selectNum = parsed.firstOrNull { it.first == selectSort }?.second
                    ?: parsed.first().second

                // 获取显示文本：优先使用 referenceDisplay，否则按 docType 选取字段
                val displayText = matchedReference.referenceDisplay?.displayName?.takeIf { it.isNotBlank() }
                    ?: run {
                        // The source field is chosen by docType, and splitStr then shortens it for
                        // the chip.
                        val sourceText = when (matchedReference.docType) {
                            "PAPER" -> matchedReference.publicationSource
                            "GUIDE_BOOK" -> matchedReference.publisherAcronym
                            else -> matchedReference.producerName
                        }
                        // If the chosen source field is blank, qaDisplayText is used instead,
                        // shortened the same way.
                        if (!sourceText.isNullOrBlank()) {
                            sourceText.splitStr(matchedReference.originalLang)
                        } else {
                            matchedReference.qaDisplayText
                                ?.takeIf { it.isNotBlank() }?.splitStr(matchedReference.originalLang)
                        }
                    }

                // 如果显示文本为空，跳过
                if (displayText.isNullOrBlank()) continue

                // 显示文本
                val finalText = if (parsed.size == 1) {
                    // 只有一个 sort，displayName
                    displayText
                } else {
                    // 多个 sort: "displayName +N"
                    "$displayText +${parsed.size-1}"
                }

                // 获取图标 URL：有 referenceDisplay 时使用其 logoUrl，否则使用 journalIcon
                val finalIconUrl = if (matchedReference.referenceDisplay != null) {
                    // When referenceDisplay exists, its logoUrl is used even if it is null, with
                    // no fallback to journalIcon.
                    matchedReference.referenceDisplay?.logoUrl
                } else {
                    matchedReference.journalIcon
                }

                // 计算左右留白
                val leftSpacing = if (needStartSpacing) 6f.dp2px() else 0f
                // Both sides get a fixed 6dp when flagged. Edge cases at line boundaries are
                // corrected later by adjustSpacingByLayout.
                val rightSpacing = if (needEndSpacing) 6f.dp2px() else 0f
                // With three tags the suffix is " +2". The span receives the name and the suffix
                // separately, while the inserted text holds both, so the span covers the full
                // label length.
                val numTagsContent = if (parsed.size == 1) null else " +${parsed.size - 1}"

                // 创建自定义 Span
                val tagSpan = QuoteTagSpan(
                    textColor,
                    textJournalName = displayText,
                    referenceId = selectSort.toString(),
                    index = selectNum,
                    allReferenceIds = originalNumTags,
                    backgroundColor = backgroundColor,
                    cornerRadius = cornerRadius,
                    paddingHorizontal = paddingHorizontal,
                    paddingVertical = paddingVertical,
                    iconUrl = finalIconUrl,
                    iconSize = iconSize,
                    iconTextGap = iconTextGap,
                    suffixText = numTagsContent,
                    startSpacing = leftSpacing,
                    endSpacing = rightSpacing,
                    onReferenceClick = onReferenceClick
                )

                // The label goes where the marker began. EXCLUSIVE_EXCLUSIVE keeps text inserted
                // right at either edge from joining the span.
                builder.insert(start, finalText)
                builder.setSpan(tagSpan, start, start + finalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tagSpan.attach(textView)
            }

            // 替换原始文本
            textView.text = builder
            textView.movementMethod = QuoteMovementMethod.getInstance()

            // 检查整个文本的spacing设置是否合理
            val availableWidth = textView.width - textView.paddingLeft - textView.paddingRight
            // Before layout the width is 0, so the line check cannot run yet.
            if (availableWidth > 0) {
                adjustSpacingByLayout(textView, builder, availableWidth)
            } else {
                // 如果TextView还没有布局完成，延迟执行检查
                textView.post {
                    // The width is read again after the post because it is only known once layout
                    // has happened.
                    val delayedAvailableWidth = textView.width - textView.paddingLeft - textView.paddingRight
                    if (delayedAvailableWidth > 0) {
                        adjustSpacingByLayout(textView, builder, delayedAvailableWidth)
                    }
                }
            }
        } catch (e: Exception) {
            loge("reference plugin", e)
        }
    }

    /**
     * Splits at the last colon, so "3:1" gives ("3", 1). It returns null when the colon is first
     * or last, or when the number is not an Int.
     */
    private fun parseTag(tag: String): Pair<String, Int>? {
        val colonIndex = tag.lastIndexOf(":")
        if (colonIndex <= 0 || colonIndex == tag.length - 1) return null

        val sort = tag.substring(0, colonIndex)
        val numStr = tag.substring(colonIndex + 1)
        val num = numStr.toIntOrNull() ?: return null

        return sort to num
    }

    /**
     * 判断是否需要在标签前添加留白
     * - 如果前一个字符为null，表示是文本开头，需要留白
     * - 如果前一个字符是换行或回车，需要留白
     * - 如果前一个字符是字母或可打印的 ASCII 字符（含空格、数字、中划线、下划线等），需要留白
     * - 其他字符不需要留白
     */
    private fun spacingNeeded(char: Char?): Boolean {
        if (char == null) return true
        if (char == '\n' || char == '\r') return true
        if (char.isLetter()) return true
        // This range runs from space up to '~'. A CJK ideograph counts as a letter and gets
        // spacing, while '。' is neither a letter nor in this range, so it gets none.
        if (char in ' '..<'\u007F') return true
        return false
    }

    private fun String.splitStr(originalLang: String?): String {
        val isZh = originalLang == "zh"
        // Chinese text over 5 characters keeps its first 4; other text over 15 keeps its first 14,
        // so a 16-letter name becomes 14 letters plus "...".
        return if (this.length > (if (isZh) 5 else 15)) {
            (if (isZh) this.take(4) else this.take(14)) + "..."
        } else {
            this
        }
    }

    /**
     * 将紧跟在引用标签后的标点移到标签前面
     */
    private fun SpannableStringBuilder.swapReferenceAndPunctuation() {
        // 正则：[xxxx:xx] 后面紧跟标点符号
        val regex = """(\[\d+:\d+(?:,\d+:\d+)*\])([。，、；：？！,.:;?!])""".toRegex()

        // 收集所有匹配
        val matches = regex.findAll(this).toList()

        // 从后往前替换，避免索引变化
        for (match in matches.reversed()) {
            val (tag, punc) = match.destructured
            val start = match.range.first
            val end = match.range.last + 1

            // 删除原来的标签和标点
            this.delete(start, end)
            // 插入颠倒后的
            this.insert(start, punc + tag)
        }
    }
}
