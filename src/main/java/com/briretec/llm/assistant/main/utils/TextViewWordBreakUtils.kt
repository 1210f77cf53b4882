/*
 * Truncates text to a maximum number of laid-out lines so that the last kept line ends on a whole
 * word followed by an ellipsis. The public entry points read paint, line spacing and font padding
 * from a TextView and hand them to truncateToMaxLines. That method lays the text out with
 * StaticLayout and returns it unchanged when it fits. Otherwise it keeps the lines before the last
 * allowed one and fills that line with as many words as fit after room is reserved for the
 * ellipsis and a gap. Plain text is joined into a String, while Spanned text goes through
 * buildTruncatedSpanned, which copies the kept ranges out of the original with subSequence.
 */
package com.briretec.llm.assistant.main.utils

import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.TextView
import androidx.annotation.RequiresApi

/**
 * TextView 智能换行工具类
 * 提供智能的文本换行处理，确保不在单词中间换行
 */
object TextViewWordBreakUtils {

    // 省略号符号
    private const val ELLIPSIS = "..."

    /**
     * 构建截断后的 Spanned 文本
     */
    private fun buildTruncatedSpanned(
        originalSpanned: Spanned,
        previousLinesText: CharSequence,
        truncatedLastLine: String,
        lastLineStart: Int,
        ellipsis: String
    ): CharSequence {
        // The previous lines are joined to the last line with a space, unlike the plain-text path
        // in truncateToMaxLines, which uses a newline.
        val builder = SpannableStringBuilder()
        if (previousLinesText.isNotEmpty()) {
            builder.append(previousLinesText)
            builder.append(" ")
        }
        
        // Indexes found in lastLineString are relative to lastLineStart, so each one is shifted by
        // lastLineStart to become a position in originalSpanned.
        val lastLineSpanned = originalSpanned.subSequence(lastLineStart, originalSpanned.length)
        val lastLineString = lastLineSpanned.toString()
        
        // cutEnd is the end, in originalSpanned, of the kept part of the last line; a value of
        // lastLineStart means none of that line is kept.
        val cutEnd = if (truncatedLastLine.isNotEmpty()) {
            // 直接查找
            val foundIndex = lastLineString.indexOf(truncatedLastLine)
            // Example: a line starting at 40 that reads "hello big world", with truncatedLastLine
            // "hello big", gives 40 + 0 + 9 = 49.
            if (foundIndex != -1) {
                lastLineStart + foundIndex + truncatedLastLine.length
            } else {
                // 逐词查找
                val words = truncatedLastLine.trim().split("\\s+".toRegex())
                if (words.isNotEmpty()) {
                    val lastWord = words.last()
                    // 按顺序定位各词，避免匹配到该行之后的同名单词
                    val searchFrom = words.dropLast(1).fold(0) { from, word ->
                        lastLineString.indexOf(word, from).let { if (it == -1) from else it + word.length }
                    }
                    // searchFrom sits just past the last preceding word found in order; a word
                    // that is not found leaves the position unchanged.
                    val lastWordIndex = lastLineString.indexOf(lastWord, searchFrom)
                    // If the last word is not found either, the cut falls back to the truncated
                    // text's length, capped at the line length.
                    if (lastWordIndex != -1) {
                        lastLineStart + lastWordIndex + lastWord.length
                    } else {
                        // 兜底：按截断文本长度计算
                        lastLineStart + truncatedLastLine.length.coerceAtMost(lastLineSpanned.length)
                    }
                } else {
                    lastLineStart
                }
            }
        } else {
            lastLineStart
        }
        
        // 追加截断后的最后一行
        if (cutEnd > lastLineStart && cutEnd <= originalSpanned.length) {
            // This is skipped when cutEnd is not past lastLineStart, so only the previous lines
            // and the ellipsis remain.
            builder.append(originalSpanned.subSequence(lastLineStart, cutEnd))
        }
        
        // 移除尾部需删除的字符和空白
        while (builder.isNotEmpty() && 
               (AppGlobals.docListTitleDelWords.contains(builder.last().toString()) || 
                builder.last().isWhitespace())) {
            // Trailing whitespace and characters listed in AppGlobals.docListTitleDelWords are
            // removed one at a time; if the last line added nothing, this can also trim the end of
            // the previous lines.
            builder.delete(builder.length - 1, builder.length)
        }
        
        // The ellipsis is preceded by a space here, whereas the plain-text path appends it
        // directly.
        builder.append(" $ellipsis")
        return builder
    }
    
    /**
     * 创建 StaticLayout
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun createStaticLayout(
        text: CharSequence,
        paint: TextPaint,
        width: Int,
        lineSpacingExtra: Float,
        lineSpacingMultiplier: Float,
        includeFontPadding: Boolean
    ): StaticLayout {
        // Lays the text out left-aligned at the integer width with the caller's spacing and
        // padding settings, so line breaks are computed with the same parameters the TextView
        // uses.
        return StaticLayout.Builder
            .obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .build()
    }
    
    /**
     * 查找最后一个完整单词（采用标题截断的方式，只取完整单词）
     */
    private fun findLastCompleteWord(
        lineText: String,
        availableWidth: Float,
        paint: TextPaint
    ): String {
        // Splitting on whitespace runs means the result rejoins the words with single spaces.
        val words = lineText.split("\\s+".toRegex())
        var result = ""
        
        // 逐词方式，确保只取完整单词
        for (word in words) {
            val testText = if (result.isEmpty()) word else "$result $word"
            // Example: with a width of 100, "ab" measuring 30, "ab cd" measuring 70 and "ab cd ef"
            // measuring 110, the result is "ab cd".
            val textWidth = paint.measureText(testText)
            
            if (textWidth <= availableWidth) {
                result = testText
            } else {
                // 找到第一个超出宽度的单词，停止
                break
            }
        }
        
        // 如果一个单词都放不下，至少要显示点内容
        if (result.isEmpty()) {
            // 逐字符缩短，直到宽度可以容纳
            for (i in 1 until lineText.length) {
                // When even the first word does not fit, the line is shortened one character at a
                // time from the end; if no prefix down to one character fits, the empty result is
                // returned.
                val substring = lineText.substring(0, lineText.length - i)
                if (paint.measureText(substring) <= availableWidth) {
                    return substring
                }
            }
        }
        
        return result
    }

    /**
     * 构建智能换行的文本
     * 确保不会在单词中间换行
     * @param textView 目标 TextView
     * @param text 原始文本内容（支持 Spanned 富文本格式）
     * @param maxWidth 最大宽度（像素）
     * @param maxLines 最大行数
     * @return 处理后的文本内容
     */
    fun buildTextWithWordBreak(
        textView: TextView, 
        text: CharSequence, 
        maxWidth: Float,
        maxLines: Int = 2
    ): CharSequence {
        // A non-positive width returns the text untouched.
        if (maxWidth <= 0) return text
        
        val paint = textView.paint
        // Trailing whitespace on the previous lines is always trimmed here.
        return truncateToMaxLines(
            text, 
            maxWidth, 
            paint, 
            maxLines,
            textView.lineSpacingExtra,
            textView.lineSpacingMultiplier,
            textView.includeFontPadding,
            true  // 标题场景需要移除行尾空格
        )
    }
    
    /**
     * 构建智能换行的文本（改进版，支持更智能的行数检测）
     * @param textView 目标 TextView  
     * @param text 原始文本内容（支持 Spanned 富文本格式）
     * @param maxWidth 最大宽度（像素）
     * @param maxLines 最大行数
     * @return 处理后的文本内容
     */
    fun buildTextWithWordBreakAdaptive(
        textView: TextView, 
        text: CharSequence, 
        maxWidth: Float,
        maxLines: Int = 2,
        trimEnd: Boolean = true
    ): CharSequence {
        if (maxWidth <= 0) return text
        
        val paint = textView.paint
        
        // 先检测文本实际需要的行数
        val layout = createStaticLayout(
            text, 
            paint, 
            maxWidth.toInt(),
            textView.lineSpacingExtra,
            textView.lineSpacingMultiplier,
            textView.includeFontPadding
        )
        
        // Example: with maxLines 4, a 3-line layout gives 3, while a 1-line or 6-line layout gives
        // 4.
        val adaptiveMaxLines = if (layout.lineCount in 2..maxLines) {
            // 行数在 2..maxLines 之间时使用实际行数，否则使用 maxLines
            layout.lineCount
        } else {
            maxLines
        }
        
        return truncateToMaxLines(
            text, 
            maxWidth, 
            paint, 
            adaptiveMaxLines,
            textView.lineSpacingExtra,
            textView.lineSpacingMultiplier,
            textView.includeFontPadding,
            trimEnd
        )
    }
    
    /**
     * 截断到指定行数，确保不在单词中间换行
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun truncateToMaxLines(
        text: CharSequence,
        maxWidth: Float,
        paint: TextPaint,
        maxLines: Int,
        lineSpacingExtra: Float = 0f,
        lineSpacingMultiplier: Float = 1f,
        includeFontPadding: Boolean = true,
        trimEnd: Boolean = true // 是否移除前面各行末尾空格
    ): CharSequence {
        // Empty input is returned as-is, before any layout is built.
        if (text.isEmpty()) return text
        
        val isSpanned = text is Spanned
        val originalString = text.toString()
        
        // 创建 StaticLayout 来测量文本
        val layout = createStaticLayout(
            text, 
            paint, 
            maxWidth.toInt(),
            lineSpacingExtra,
            lineSpacingMultiplier,
            includeFontPadding
        )
        
        // 如果行数没有超过限制，直接返回
        if (layout.lineCount <= maxLines) return text
        
        // 获取第(maxLines-1)行的起始和结束位置
        val targetLine = maxLines - 1
        // targetLine is the last allowed line; with maxLines 2 it is line index 1, and everything
        // before its start is kept whole.
        val lineStart = layout.getLineStart(targetLine)
        val lineEnd = layout.getLineEnd(targetLine)
        
        // 前面的行
        val previousLinesText = text.subSequence(0, lineStart)
            .let { if (trimEnd) it.trimEnd() else it }
        
        // 当前行的文本
        val currentLineText = text.subSequence(lineStart, lineEnd)
        val currentLineString = currentLineText.toString()
        
        // 计算省略号宽度
        val ellipsisWidth = if (isSpanned) {
            // For Spanned text, the ellipsis width comes from a one-line layout of ELLIPSIS; for
            // plain text, it is measured directly with the same paint.
            createStaticLayout(ELLIPSIS, paint, maxWidth.toInt(), lineSpacingExtra, lineSpacingMultiplier, includeFontPadding)
                .getLineWidth(0)
        } else {
            paint.measureText(ELLIPSIS)
        }
        
        // 为省略号及 6dp 间距预留宽度
        val fixedAvailableWidth = maxWidth - ellipsisWidth - dp2px(6)
        
        // 按完整单词截断最后一行
        val truncatedLastLine = findLastCompleteWord(currentLineString, fixedAvailableWidth, paint)
        
        // 添加省略号
        return if (isSpanned) {
            // The cut point is located again inside the original Spanned, so the kept characters
            // come from it rather than from the plain string.
            buildTruncatedSpanned(
                text as Spanned,
                previousLinesText,
                truncatedLastLine,
                lineStart,
                ELLIPSIS
            )
        } else {
            // The plain path joins the lines with a newline and appends the ellipsis with no space
            // before it.
            if (previousLinesText.isEmpty()) {
                "$truncatedLastLine$ELLIPSIS"
            } else {
                "$previousLinesText\n$truncatedLastLine$ELLIPSIS"
            }
        }
    }
}
