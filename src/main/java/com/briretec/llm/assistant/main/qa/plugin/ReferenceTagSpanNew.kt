/*
 * Draws a reference label one character at a time, with bracket characters using one paint and all
 * other characters another, and supports text scaling through ScalableSpan. calculateTotalWidth
 * sums per-character widths with the same paint choice that draw uses, so getSize reserves exactly
 * the width draw advances across. applyScale resizes both paints from the saved base size, and the
 * new width takes effect when the layout next calls getSize. When the text carries a
 * BackgroundColorSpan over this range, the span paints that color itself, and handleClick forwards
 * the reference number, chunk index and related set to an optional callback.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ReplacementSpan
import com.briretec.llm.assistant.component.ScalableSpan
import com.briretec.llm.assistant.main.utils.dp2px
import kotlin.math.roundToInt

class ReferenceTagSpanNew(
    private val textColor: Int,
    private val textSizePx: Float = dp2px(11f),
    private val text: String,
    val referenceNumber: Int,  // 当前引用编号
    val index: Int, // 一个引用内的序号
    val allReferenceNumbers: Set<String>,  // 所有关联的引用编号
    private val onReferenceClick: ((referenceNumber: Int, chunkIndex: Int, allNumbers: Set<String>) -> Unit)? = null,
    private val centerAlign: Boolean = true, // 是否启用居中对齐
    ) : ReplacementSpan(), ScalableSpan {
    /**
     * Scaling always starts from this base, so repeated applyScale calls don't compound: a base of
     * 30px with level 2 and step 3 gives 36px, and level 0 restores 30px.
     */
    private val baseTextSizePx = textSizePx  // 保存原始文字大小（用于缩放基准）
    private var currentTextSizePx = textSizePx  //  当前文字大小
    private val normalPaint = Paint().apply {
        isAntiAlias = true
        color = textColor
        textSize = currentTextSizePx
        typeface = Typeface.DEFAULT  // 方括号字符使用此画笔
    }

    // 2. 非方括号字符使用的画笔
    private val boldPaint = Paint().apply {
        isAntiAlias = true
        color = textColor  // 颜色与方括号字符一致
        textSize = currentTextSizePx
        typeface = Typeface.DEFAULT
    }

    // 3. 辅助方法：计算当前 span 内文字的总宽度（供 getSize 和 draw 使用）
    private fun calculateTotalWidth(): Float {
        var totalWidth = 0f
        text.forEach { char ->
            val currentPaint = when (char) {
                '[', ']' -> normalPaint  // 方括号用 normalPaint
                else -> boldPaint     // 非方括号用 boldPaint
            }
            // Each character is measured on its own, so no kerning between characters is included;
            // draw advances by these same per-character widths.
            totalWidth += currentPaint.measureText(char.toString())
        }
        return totalWidth
    }

    // 4. 重写 applyScale：同步更新两支画笔的文字大小
    override fun applyScale(level: Int, stepPx: Int) {
        currentTextSizePx = baseTextSizePx + level * stepPx
        normalPaint.textSize = currentTextSizePx
        boldPaint.textSize = currentTextSizePx
    }

    // 5. 重写 draw：逐字符判断使用的画笔，分别绘制
    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int,
        y: Int, bottom: Int, paint: Paint
    ) {

        // 绘制背景色
        if (text is Spanned) {
            // A ReplacementSpan draws its own content, so overlapping background spans are looked
            // up here; the last one returned supplies the color, filled from the line's top to its
            // bottom across the span's width.
            val bgSpans = text.getSpans(start, end, BackgroundColorSpan::class.java)
            if (bgSpans.isNotEmpty()) {
                val bgPaint = Paint().apply {
                    color = bgSpans.last().backgroundColor
                }
                canvas.drawRect(
                    x, top.toFloat(), x + calculateTotalWidth(), bottom.toFloat(),
                    bgPaint
                )
            }
        }

        // 计算基础基线（保证所有字符基线统一）

        val baseBaseline = if (centerAlign) {
            // 垂直居中
            val centerY = y - (y - top) / 2
            // The sum of descent and negative ascent centers the glyph box on centerY, which lies
            // halfway between the line top and the baseline y.
            val textHeight = boldPaint.fontMetrics.descent + boldPaint.fontMetrics.ascent
            val baseline = centerY - textHeight / 2
            // The label is shifted up by 15% of the host paint's text size, for example 6px at
            // 40px, and getSize applies the same offset to its metrics.
            baseline + (paint.textSize * -0.15f)
        } else {
            // 底部对齐：使用系统默认基线
            y.toFloat() // y 就是系统计算的底部对齐基线
        }


        // 逐字符分割，方括号用 normalPaint，非方括号用 boldPaint
        var currentX = x

        this.text.forEach { char ->
            val currentChar = char.toString()
            // 根据字符类型选择对应的画笔
            val currentPaint = when (char) {
                '[', ']' -> normalPaint  // 方括号用 normalPaint
                else -> boldPaint     // 非方括号用 boldPaint
            }

            // 绘制当前字符（从当前位置开始，用对应画笔，基线统一）
            canvas.drawText(currentChar, currentX, baseBaseline, currentPaint)

            // The pen advances by this character's own measured width, matching
            // calculateTotalWidth.
            currentX += currentPaint.measureText(currentChar)
        }
    }


    /**
     * Reports the unscaled base size, not the current scaled one.
     */
    override val originalTextSizePx: Float
        get() = baseTextSizePx


    // 7. 调整 getSize：基于两种画笔的总宽度计算
    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val totalWidth = calculateTotalWidth()

        // 垂直居中的度量调整
        fm?.apply {
            // The metrics are copied from boldPaint, so the line reserves space for the span's
            // current scaled size.
            boldPaint.getFontMetricsInt(this) // 用 boldPaint 的度量
            if (centerAlign) {
                // This is the same -15% offset as in draw, truncated to an int: with a host text
                // size of 40px every metric moves up by 6px.
                val textBaseOffset = (paint.textSize * -0.15f).toInt()
                ascent += textBaseOffset
                top += textBaseOffset
                descent += textBaseOffset
                bottom += textBaseOffset
            }
        }

        // 8. 返回总宽度（与 draw 一致）
        return totalWidth.roundToInt()
    }

    fun handleClick(): Boolean {
        // Returns true even when no callback was supplied.
        onReferenceClick?.invoke(referenceNumber, index, allReferenceNumbers)
        return true
    }
}
