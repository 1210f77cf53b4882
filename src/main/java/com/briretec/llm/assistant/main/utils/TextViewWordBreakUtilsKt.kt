/*
 * TextView extensions that apply word-break truncation, compute how many lines fit the view's
 * current height, and cut the displayed text at its last visible line. The setText helpers catch
 * any Exception and pass it to loge. getMaxVisibleLines and resetDisplayContent read height and
 * layout, so they give nothing useful before the view is laid out.
 */
package com.briretec.llm.assistant.main.utils

import android.graphics.Rect
import android.os.Build
import android.widget.TextView
import androidx.annotation.RequiresApi

/**
 * 适配版本的TextView扩展
 */
fun TextView.buildTextWithWordBreakAdaptive(text: CharSequence, maxWidth: Float) {
    try {
        // 设置最大行数作为上限
        setText(TextViewWordBreakUtils.buildTextWithWordBreakAdaptive(this, text, maxWidth, maxLines, false))
    } catch (e: Exception) {
        loge("safeCall", e)
    }
}

/**
 * 获取TextView在当前高度下的最大显示行数
 * @param textView 目标TextView
 * @return 最大显示行数
 */
@RequiresApi(Build.VERSION_CODES.M)
fun getMaxVisibleLines(textView: TextView): Int {
    // Returns 0 when the padded height is not positive, for example before layout.
    val availableHeight = textView.height - textView.paddingTop - textView.paddingBottom
    if (availableHeight <= 0) return 0
    
    val rect = Rect()
    for (i in 0 until textView.lineCount) {
        textView.getLineBounds(i, rect)
        // The returned index of the first line that overflows equals the count of lines that fully
        // fit.
        if (rect.bottom - textView.paddingTop > availableHeight) {
            return i
        }
    }
    
    return textView.lineCount
}

/**
 * 将文本截断到最后一行可见内容并追加省略号
 */
fun TextView.resetDisplayContent() {
    val layout = this.layout ?: return
    var visibleLines = layout.lineCount
    // Values outside this range leave the layout's own line count as the limit.
    if (maxLines in 1..Int.MAX_VALUE - 1) {
        visibleLines = visibleLines.coerceAtMost(maxLines)
    }

    if (visibleLines <= 0) return

    val lastVisibleLineIndex = visibleLines - 1
    val lineStart = layout.getLineStart(lastVisibleLineIndex)
    var lineEnd = layout.getLineEnd(lastVisibleLineIndex)

    // A positive ellipsis start cuts the line at the offset where the layout began ellipsizing.
    val ellipsisStart = layout.getEllipsisStart(lastVisibleLineIndex)
    if (ellipsisStart > 0) {
        lineEnd = lineStart + ellipsisStart
    }

    val currentText = this.text ?: return
    val visibleText = currentText.subSequence(0, lineEnd)
    // The result is a plain String, so any spans in the original text are dropped.
    val newText = visibleText.toString() + "..."
    this.setText(newText)
}

/**
 * 设置最大可见行数（会自适应容器高度）
 */
@RequiresApi(Build.VERSION_CODES.M)
fun TextView.setMaxVisibleLines() {
    try {
        val maxVisibleLines = getMaxVisibleLines(this)
        // This can set maxLines to 0 when the height is not yet known.
        this.maxLines = maxVisibleLines
    } catch (e: Exception) {
        loge("safeCall", e)
    }
}

/**
 * TextView扩展函数，便于直接在TextView上使用智能换行
 * @param text 原始文本内容
 * @param maxWidth 最大宽度（像素）
 * @param maxLines 最大行数，默认为2
 */
fun TextView.setTextWithWordBreak(text: CharSequence, maxWidth: Float, maxLines: Int = 2) {
    try {
        setText(TextViewWordBreakUtils.buildTextWithWordBreak(this, text, maxWidth, maxLines))
    } catch (e: Exception) {
        loge("safeCall", e)
    }
}
