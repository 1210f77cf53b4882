package com.briretec.llm.assistant.main.utils

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.TextView

/**
 * TextView行数计算工具
 * 提供精确的TextView行数计算功能
 */
object TextViewLineCalculator {
    /**
     * 创建StaticLayout的通用方法
     * @param text 要计算的文本
     * @param textPaint 画笔
     * @param width 可用宽度
     * @param textView TextView引用，用于获取样式配置
     */
    private fun createStaticLayout(
        text: String,
        textPaint: TextPaint,
        width: Int,
        textView: TextView
    ): StaticLayout {
        // Copies the view's line spacing and font padding so that line counts and heights match
        // what the view draws. Alignment is always ALIGN_NORMAL, whatever the view's gravity.
        return StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
            .setIncludePad(textView.includeFontPadding)
            .build()
    }

    /**
     * 计算文本在当前TextView中的行数
     * @param text 要计算的文本
     * @param textView TextView实例
     * @return 文本占用的行数
     */
    fun calculateLineCount(text: String, textView: TextView): Int {
        val textPaint: TextPaint = textView.paint
        // Width minus horizontal padding. It is 0 or negative before the view has been measured.
        val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight

        // Until the view has a usable width, one line is assumed instead of laying out at zero
        // width.
        if (maxWidth <= 0) return 1

        val staticLayout = createStaticLayout(text, textPaint, maxWidth, textView)
        return staticLayout.lineCount
    }

    /**
     * 计算文本的实际高度
     * @param text 要计算的文本
     * @param textView TextView实例
     * @return 文本的实际高度（像素）
     */
    fun calculateTextHeight(text: String, textView: TextView): Int {
        val textPaint: TextPaint = textView.paint
        val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight

        // When the view is not measured yet, falls back to one line's text size in pixels.
        if (maxWidth <= 0) return textView.textSize.toInt()

        val staticLayout = createStaticLayout(text, textPaint, maxWidth, textView)
        return staticLayout.height
    }

    /**
     * 获取指定行数的文本内容
     * @param text 原始文本
     * @param textView TextView实例
     * @param targetLines 目标行数
     * @return 截断后的文本
     */
    fun getTextForLines(text: String, textView: TextView, targetLines: Int): String {
        val textPaint: TextPaint = textView.paint
        val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight

        // When the view is not measured yet, the text is returned untruncated.
        if (maxWidth <= 0) return text

        val staticLayout = createStaticLayout(text, textPaint, maxWidth, textView)

        if (staticLayout.lineCount <= targetLines) return text

        // 获取目标行的结束位置
        val endOffset = staticLayout.getLineEnd(targetLines - 1)
        // getLineEnd is the exclusive end offset of line targetLines-1. For example, lines
        // "ab|cd|ef" with targetLines 2 give "abcd". Trailing space or a newline at the break
        // stays included.
        return text.substring(0, endOffset)
    }

    /**
     * 判断文本是否会超出指定行数
     * @param text 要检查的文本
     * @param textView TextView实例
     * @param maxLines 最大允许行数
     * @return true表示会超出，false表示不会
     */
    fun isTextOverflowing(text: String, textView: TextView, maxLines: Int): Boolean {
        // Uses the view's current width. When the view is not measured yet, the count is 1, so
        // this returns false for any maxLines of 1 or more.
        val lineCount = calculateLineCount(text, textView)
        return lineCount > maxLines
    }

    /**
     * 计算文本在指定宽度下的行数
     * @param text 要计算的文本
     * @param textView TextView实例（用于获取画笔等配置）
     * @param maxWidth 指定的最大宽度（像素）
     * @return 文本占用的行数
     */
    fun calculateLineCount(text: String, textView: TextView, maxWidth: Int): Int {
        // Same as the overload above, but the caller supplies the width, so it works before
        // layout. The view's padding is not subtracted here.
        val textPaint: TextPaint = textView.paint

        if (maxWidth <= 0) return 1

        val staticLayout = createStaticLayout(text, textPaint, maxWidth, textView)
        return staticLayout.lineCount
    }

    /**
     * 获取指定宽度和行数下的文本内容
     * @param text 原始文本
     * @param textView TextView实例（用于获取画笔等配置）
     * @param targetLines 目标行数
     * @param maxWidth 指定的最大宽度（像素）
     * @return 截断后的文本
     */
    fun getTextForLines(
        text: String,
        textView: TextView,
        targetLines: Int,
        maxWidth: Int
    ): String {
        val textPaint: TextPaint = textView.paint

        if (maxWidth <= 0) return text

        val staticLayout = createStaticLayout(text, textPaint, maxWidth, textView)

        if (staticLayout.lineCount <= targetLines) return text

        // 获取目标行的结束位置
        val endOffset = staticLayout.getLineEnd(targetLines - 1)
        // Same exclusive end offset as in the overload that takes no width.
        return text.substring(0, endOffset)
    }
}
