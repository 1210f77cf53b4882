/*
 * Turns text wrapped in ** into bold spans and removes the markers. It makes five regex passes
 * over one SpannableStringBuilder: Chinese brackets inside the text, English brackets, mixed
 * brackets, a bare Chinese bracket pair, and finally any remaining pair whose content has no
 * Chinese closing bracket. Each pass deletes the markers it matched, so later passes never match
 * the same text again.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle

import kotlin.text.Regex

/**
 * 扩展加粗解析类，支持匹配 ** 包裹的:
 * 1. 中文括号
 * 2. 英文括号
 */
class MarkFormatExtensionCharacterBoldParser {

    /**
     * 匹配中文括号
     */
    private fun matchChineseParenthesesBold(spanableString: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*（[^）]*）\\*\\*"
        parse(Regex(pattern), BoldBracketSpan(textColor), spanableString, textColor)
    }


    /**
     * 匹配不含中文右括号的加粗
     */
    private fun matchEnglishParenthesesBold(spanableString: SpannableStringBuilder, textColor: Int)  {
        val englishBracketsPattern = "\\*\\*([^）]*?)\\*\\*"
        parse(Regex(englishBracketsPattern), BoldBracketSpan(textColor), spanableString, textColor)
    }

    /**
     * 解析Span
     */
    private fun parse(pattern: Regex, colorSpan: CharacterStyle, spanableString: SpannableStringBuilder, textColor: Int) {
        // Matches are handled last to first, so deleting markers never shifts the offsets of
        // matches still to come. For "x**AB**" the match covers 1..6, which gives start 3 and end
        // 5: the span covers "AB", and the text becomes "xAB".
        pattern.findAll(spanableString).toList().asReversed().forEach { matchResult ->
            val start = matchResult.range.first + 2 // 跳过 **
            val end = matchResult.range.last - 1 // 跳过 **
            spanableString.apply {
                // wrap creates a new object on each call, so one BoldBracketSpan can style many
                // ranges; a single span instance can be attached to only one range.
                setSpan(CharacterStyle.wrap(colorSpan), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The closing marker is deleted first, so start-2..start still points at the
                // opening marker.
                delete(end, end + 2) // 删除末尾的 **
                delete(start - 2, start) // 删除起始的 **
            }
        }
    }

    /**
     * 匹配中文括号的加粗
     */
    private fun parseChineseBrackets(text: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*([^\\*]+（[^）]+）[^\\*]*)\\*\\*"
        parse(Regex(pattern), BoldBracketSpan(textColor), text, textColor)
    }

    /**
     * 匹配英文括号的加粗
     */
    private fun parseEnglishBrackets(text: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*([^\\*]+\\([^)]+\\)[^\\*]*)\\*\\*"
        parse(Regex(pattern), BoldBracketSpan(textColor), text, textColor)
    }

    /**
     * 匹配混合括号的加粗
     */
    private fun parseMixedBrackets(text: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*([^\\*]+[（(][^）)]+[）)][^\\*]*)\\*\\*"
        parse(Regex(pattern), BoldBracketSpan(textColor), text, textColor)
    }

    /**
     * The pass order matters: the bracket-specific patterns run before the general pattern takes
     * whatever pairs remain.
     */
    fun parseAnyCharacterBold(text: CharSequence, textColor: Int = 0): SpannableStringBuilder {
        val spanableString = SpannableStringBuilder(text)
        parseChineseBrackets(spanableString, textColor)
        parseEnglishBrackets(spanableString, textColor)
        parseMixedBrackets(spanableString, textColor)
        matchChineseParenthesesBold(spanableString, textColor)
        matchEnglishParenthesesBold(spanableString, textColor)

        return spanableString
    }

    /**
     * 加粗样式
     */
    class BoldBracketSpan(val textColor: Int) : CharacterStyle() {
        /**
         * Fake bold with a thin stroke thickens the glyphs without switching the typeface.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.apply {
                isFakeBoldText = true
                isAntiAlias = true
                strokeWidth = 0.7f
            }
        }
    }


}
