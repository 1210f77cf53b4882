/*
 * Turns `**…**` bold markers in chat text into bold spans and removes the asterisks.
 * parseAnyCharacterBold copies the input into one SpannableStringBuilder and runs five regex
 * passes over it in a fixed order. The first three catch bold text containing full-width, ASCII or
 * mixed brackets, the fourth a bold run that is only a full-width bracketed phrase, and the last
 * is a lazy catch-all. Every pass deletes the markers it matches, so later passes see only pairs
 * still left.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle

class ChatBoldParser  {
    private fun matchChineseParenthesesBold(spannableString: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*（[^）]*）\\*\\*".toRegex()
        parse(pattern, BoldBracketSpan(textColor), spannableString, textColor)
    }

    private fun matchEnglishParenthesesBold(spannableString: SpannableStringBuilder, textColor: Int) {
        // Lazy, so "**a** and **b**" yields two matches instead of one spanning both.
        val pattern = "\\*\\*([^）]*?)\\*\\*".toRegex() // 可以匹配任意内容
        parse(pattern, BoldBracketSpan(textColor), spannableString, textColor)
    }

    private fun parse(pattern:Regex, span: CharacterStyle, spannableString: SpannableStringBuilder, textColor: Int) {
        // Matches are handled from last to first, so deleting a later match's asterisks never
        // shifts the indices of earlier matches, which were all found before any edit.
        pattern.findAll(spannableString).toList().asReversed().forEach { entry ->
            val start = entry.range.first + 2
            // range.last is the inclusive index of the final '*', so end is the first closing '*'
            // and works as the exclusive end of the content. Example: in "a**b**" the match is
            // 1..5, start 3, end 4, covering "b".
            val end = entry.range.last - 1
            spannableString.run {
                // wrap gives each match its own style object, so the one BoldBracketSpan can mark
                // several ranges.
                setSpan(CharacterStyle.wrap(span), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The closing pair is removed first so start is still valid for the next delete;
                // the span moves with the text, and "a**b**" ends as "ab" with the span on 1..2.
                delete(end, end + 2) // 删除结尾星号
                delete(start - 2, start) // 删除开头星号
            }
        }
    }

    private fun parseChineseBrackets(spannableString: SpannableStringBuilder, textColor: Int) {
        // Needs at least one non-star character before a full-width opening bracket, a non-empty
        // bracketed part, and no '*' after it up to the closing pair.
        val pattern = "\\*\\*([^\\*]+（[^）]+）[^\\*]*)\\*\\*".toRegex()
        parse(pattern, BoldBracketSpan(textColor), spannableString, textColor)
    }

    private fun parseEnglishBrackets(spannableString: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*([^\\*]+\\([^)]+\\)[^\\*]*)\\*\\*".toRegex()
        parse(pattern, BoldBracketSpan(textColor), spannableString, textColor)
    }

    private fun parseMixedBrackets(spannableString: SpannableStringBuilder, textColor: Int) {
        val pattern = "\\*\\*([^\\*]+[（(][^）)]+[）)][^\\*]*)\\*\\*".toRegex()
        parse(pattern, BoldBracketSpan(textColor), spannableString, textColor)
    }

    fun parseAnyCharacterBold(text: CharSequence, textColor:Int = 0): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(text)
        // 依次应用解析规则
        parseChineseBrackets(spannableString, textColor)
        parseEnglishBrackets(spannableString, textColor)
        parseMixedBrackets(spannableString, textColor)

        matchChineseParenthesesBold(spannableString, textColor)
        matchEnglishParenthesesBold(spannableString, textColor)

        return spannableString
    }

    class BoldBracketSpan(val textColor: Int) : CharacterStyle() {
        override fun updateDrawState(tp: TextPaint) {
            tp.isFakeBoldText = true
            tp.isAntiAlias = true  // 抗锯齿
            tp.strokeWidth = .7f   // 描边宽度
        }
    }
}
