/*
 * Strips numeric citation markers such as [3] or [1,2,5] from rendered Markdown, keeps the
 * remaining spans, sets the result on the TextView and then runs onComplete.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView

import io.noties.markwon.Markwon

import java.util.regex.Pattern

/**
 * @description 自定义文本拼装，处理一些markdown语法能力之外的问题
 */
class CustomTextSetter : Markwon.TextSetter {
    private val referencePattern = Pattern.compile("\\[\\d+(,\\d+)*\\]")

    override fun setText(
        textView: TextView,
        markdown: Spanned,
        bufferType: TextView.BufferType,
        onComplete: Runnable
    ) {

        // 创建正则表达式匹配器
        val matcher = referencePattern.matcher(markdown)

        /***
         * /\[\d+(,\d+)*\]/g是一个正则表达式，用于匹配形如[x]或[x,y,z]的字符串，其中x、y、z为数字。具体解释如下：
         * - `\[`：匹配左方括号。
         * - `\d+`：匹配至少一个数字。
         * - `(,\d+)*`：匹配逗号和至少一个数字的序列，0次或多次。
         * - `\]`：匹配右方括号。
         * - `/g`：全局匹配模式，匹配字符串中的所有可能值。
         * **/

        // 创建一个 SpannableStringBuilder 用于构建新的文本
        val modifiedText = SpannableStringBuilder()
        // Appending a Spanned copies its spans, and later deletions shift them, so the styling
        // survives the removals.
        modifiedText.append(markdown)

        // 已删除的字符数，用于把原文中的位置换算到 modifiedText 中
        var removed = 0

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val referenceText = matcher.group()

            // 删除匹配到的文本
            modifiedText.delete(start - removed, end - removed)
            // The matcher walks the unchanged markdown, so earlier deletions are subtracted: in
            // "a[1]b[2,3]c" the first match 1..4 leaves removed=3, and the second match 5..10 is
            // deleted at 2..7, giving "abc".
            removed += end - start
        }

        // 将修改后的文本设置到 TextView
        textView.setText(modifiedText, bufferType)
        onComplete.run()
    }
}
