/*
 * Draws a citation reference as an inline chip inside text: a rounded background, an optional
 * round icon, a main label that may be cut with an ellipsis, and a suffix that is never cut. The
 * constructor, applyScale and updateSpacing all end in recalculateText, which fixes the strings
 * and widths that getSize and draw both read, so the reported width matches what is painted. The
 * icon appears only after attach is called with the hosting TextView: it is taken from RefImgCache
 * or downloaded on an IO coroutine, then set on the main thread before the view is redrawn. Taps
 * are forwarded through handleClick to the optional callback.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ReplacementSpan
import android.widget.TextView

import com.briretec.llm.assistant.component.ScalableSpan
import com.briretec.llm.assistant.main.share.RefImgCache
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 引文标签 Span，支持图标、文本、背景绘制
 * 布局：startSpacing | [padding icon(圆形,居中) gap text padding] | endSpacing
 *
 * @param textColor 标签文字颜色
 * @param textSizePx 标签文字大小（像素）
 * @param textJournalName 标签主文本
 * @param referenceId 引文 ID
 * @param index 引文在列表中的索引
 * @param allReferenceIds 同组所有引文的 ID 集合
 * @param backgroundColor 标签背景色
 * @param cornerRadius 背景圆角半径
 * @param paddingHorizontal 水平内边距
 * @param paddingVertical 垂直内边距
 * @param iconUrl 图标 URL（用于网络下载）
 * @param iconSize 图标尺寸（像素）
 * @param iconTextGap 图标与文本之间的间距
 * @param suffixText 后缀文本（不参与省略截断；为空则不绘制）
 * @param suffixGap 主文本与后缀之间的间距
 * @param startSpacing 左侧间距（像素）
 * @param endSpacing 右侧间距（像素）
 * @param maxWidth 标签最大宽度（像素），<=0 表示不限制
 * @param onReferenceClick 点击回调 (referenceId, index, allReferenceIds)
 */
class QuoteTagSpan(
    private val textColor: Int,
    private val textSizePx: Float = dp2px(10f),
    private val textJournalName: String,
    val referenceId: String,
    val index: Int,
    val allReferenceIds: Set<String>,
    private val backgroundColor: Int,
    private val cornerRadius: Float,
    private val paddingHorizontal: Float,
    private val paddingVertical: Float,
    val iconUrl: String? = null,
    private val iconSize: Float = dp2px(10f),
    private val iconTextGap: Float = dp2px(2f),
    private val suffixText: String? = null,
    private val suffixGap: Float = dp2px(2f),
    private var startSpacing: Float = dp2px(1f),
    private var endSpacing: Float = dp2px(1f),
    private val maxWidth: Float = 0f,
    private val onReferenceClick: ((referenceId: String, index: Int, allIds: Set<String>) -> Unit)? = null
) : ReplacementSpan(), ScalableSpan {

    /**
     * Unscaled size kept apart from currentTextSizePx so applyScale starts from it each time
     * instead of compounding; with base 30, level 2 and step 3 the size becomes 36, and a later
     * level 1 gives 33, not 39.
     */
    private val baseTextSizePx: Float = textSizePx
    private var currentTextSizePx: Float = textSizePx
    
    // 当前正在绘制的图标 URL
    private var currentIconUrl: String? = null
    // 当前的图标 Drawable（用于绘制）
    private var iconDrawable: Drawable? = null
    
    /**
     * Used both to measure and to draw the label, so its textSize must stay equal to
     * currentTextSizePx or getSize and draw disagree.
     */
    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = textColor
        textSize = currentTextSizePx
        typeface = Typeface.DEFAULT
    }

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        color = backgroundColor
        style = Paint.Style.FILL
    }

    // 实际绘制的文本（主文本可能被截断）
    private var baseTextToDraw: String = textJournalName
    /**
     * Reset from suffixText on every recalculation; only the main text is ever shortened.
     */
    private var suffixToDraw: String? = suffixText

    // 暗黑模式下图片叠加色（白天为 null）
    private var nightOverlayColor: Int? = null

    // 记住初始 spacing 值，恢复时以初始值为基准
    val originalStartSpacing: Float = startSpacing
    val originalEndSpacing: Float = endSpacing

    /**
     * Lazy, so spans without an icon, or whose icon is already cached, never create the scope.
     */
    private val ioScope by lazy { CoroutineScope(Dispatchers.IO) }

    companion object {
        /**
         * One client in the companion object, shared by every span, with 30-second connect and
         * read timeouts.
         */
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // 截断后用于绘制的实际文本宽度（maxWidth 模式下可能是截断后文本）
    private var actualBaseTextWidth = 0f
    private var actualSuffixTextWidth = 0f
    private var actualTextWidth = 0f

    init {
        // Runs after every property initializer above, including the width fields set to 0f, so
        // the computed widths are not overwritten; textPaint must also already exist for
        // measuring.
        recalculateText()
    }

    override val originalTextSizePx: Float
        get() = baseTextSizePx

    /** 计算文本最大可用宽度（扣除 spacing、padding、icon） */
    private fun calculateMaxTextWidth(): Float {
        val iconTotalWidth = if (iconUrl.isNullOrBlank()) 0f else iconSize + iconTextGap
        // With maxWidth 200, spacing 1 and 1, padding 8 and an icon of 10 plus gap 2, this gives
        // 200 - 2 - 16 - 12 = 170; the result can be negative, which recalculateText clamps at
        // zero.
        return maxWidth - startSpacing - endSpacing - paddingHorizontal * 2 - iconTotalWidth
    }
    
    /**
     * 下载图片 Bitmap，失败时返回 null
     */
    private fun downloadBitmap(url: String): android.graphics.Bitmap? {
        // execute() blocks, so this is only called from ioScope; a non-2xx reply closes the
        // response and yields null, and any exception is logged and yields null.
        return try {
            val request = Request.Builder().url(url).build()
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                loge("QuoteTagSpan 图片下载失败: $url, code=${response.code}")
                response.close()
                return null
            }
            // use closes the stream after decoding; a missing body or undecodable data also ends
            // in null.
            response.body?.byteStream()?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            loge("QuoteTagSpan 图片下载异常: $url, ${e.message}")
            null
        }
    }

    /** 应用缩放：记录新的字号并重计算 */
    override fun applyScale(level: Int, stepPx: Int) {
        // level may be negative: base 30, level -1 and step 4 give 26. Widths depend on the size,
        // so the text is re-cut; no layout is requested here.
        currentTextSizePx = baseTextSizePx + level * stepPx
        textPaint.textSize = currentTextSizePx
        recalculateText()
    }

    /**
     * 加载图标（优先缓存，否则下载），完成后触发重绘/重新布局。
     */
    fun attach(textView: android.widget.TextView) {
        // Without an icon there is nothing to load, and nightOverlayColor stays unset.
        if (iconUrl.isNullOrBlank()) return

        // Read on every attach, so the dim circle in draw follows the current UI mode even when
        // the icon is already loaded.
        nightOverlayColor = DarkImageOverlay.overlayColorForUiMode(textView.resources.configuration.uiMode)

        // 已加载当前 URL 的图片，跳过
        if (currentIconUrl == iconUrl && iconDrawable != null) return

        // Recorded before the async load; the main-thread step applies a result only while
        // currentIconUrl still equals iconUrl.
        currentIconUrl = iconUrl

        // 优先命中缓存，避免重复下载
        RefImgCache.get(currentIconUrl ?: "")?.takeIf { !it.isRecycled }?.let { cached ->
            iconDrawable = BitmapDrawable(textView.resources, cached)
            // A cache hit needs only a redraw: the icon slot's width depends on iconUrl, not on
            // whether the drawable is loaded.
            textView.invalidate()
            return
        }

        // The blocking download runs on IO; the result is handed to Main because iconDrawable and
        // the view are touched there.
        ioScope.launch {
            val bitmap = downloadBitmap(iconUrl)
            withContext(Dispatchers.Main) {
                if (iconUrl != currentIconUrl) return@withContext
                // On failure iconDrawable stays null, so draw shows only the white circle, and the
                // next attach tries again.
                if (bitmap != null && !bitmap.isRecycled) {
                    val drawable = BitmapDrawable(textView.resources, bitmap).also {
                        RefImgCache.put(iconUrl, it)
                    }
                    iconDrawable = drawable
                    textView.invalidate()
                    textView.requestLayout()
                }
            }
        }
    }

    /**
     * Ascent is negative, so descent minus ascent is the full glyph height of the current text
     * size.
     */
    private fun measureTextHeight(): Float {
        val fontMetrics = textPaint.fontMetricsInt
        return (fontMetrics.descent - fontMetrics.ascent).toFloat()
    }

    /** 测量标签实际内容宽度（不含 spacing，用于绘制时计算背景圆角位置） */
    private fun measureContentWidth(): Float {
        // With padding 6, icon 10 and gap 2, main text 40, suffix 12 and suffix gap 2: 12 + 12 +
        // 40 + 12 + 2 = 78.
        val iconTotalWidth = if (iconUrl.isNullOrBlank()) 0f else iconSize + iconTextGap
        val suffixGapWidth = if (suffixToDraw != null) suffixGap else 0f
        return paddingHorizontal * 2 + iconTotalWidth + actualBaseTextWidth + actualSuffixTextWidth + suffixGapWidth
    }

    /** 测量总宽度（含 spacing） */
    private fun measureTotalWidth(): Float = measureContentWidth() + startSpacing + endSpacing

    /**
     * With a text height of 13, an icon of 10 and vertical padding 2, this is max(13, 10) + 4 =
     * 17.
     */
    private fun measureChipHeight(): Int {
        val textHeight = measureTextHeight()
        val iconHeight = if (iconUrl.isNullOrBlank()) 0f else iconSize
        val contentHeight = maxOf(textHeight, iconHeight)
        return (contentHeight + paddingVertical * 2).roundToInt()
    }

    /** 截断重算：确保主文本 + 后缀总宽度不超过可用宽度，超出时主文本以省略号截断 */
    private fun recalculateText() {
        suffixToDraw = suffixText
        val suffixW = if (suffixText != null) textPaint.measureText(suffixText) else 0f
        actualSuffixTextWidth = suffixW

        // A maxWidth of zero or less disables cutting, so the full label is always shown.
        if (maxWidth <= 0f) {
            baseTextToDraw = textJournalName
            actualBaseTextWidth = textPaint.measureText(textJournalName)
            actualTextWidth = actualBaseTextWidth + suffixW
            return
        }

        val maxTextAreaWidth = calculateMaxTextWidth()
        val baseW = textPaint.measureText(textJournalName)
        val gapW = if (suffixText != null) suffixGap else 0f

        if (baseW + suffixW + gapW <= maxTextAreaWidth) {
            baseTextToDraw = textJournalName
            actualBaseTextWidth = baseW
            actualTextWidth = baseW + suffixW + gapW
        } else {
            val ellipsis = "..."
            val ellipsisW = textPaint.measureText(ellipsis)
            // Text area 100, suffix 20, ellipsis 9 and gap 2 leave 69 for the label; breakText
            // then counts how many leading characters fit in that width.
            val availableForBase = (maxTextAreaWidth - suffixW - ellipsisW - gapW).coerceAtLeast(0f)
            val charCount = textPaint.breakText(textJournalName, true, availableForBase, null)
            // If not even one character fits, only the ellipsis stays, and the suffix still
            // follows it.
            baseTextToDraw = if (charCount > 0) textJournalName.substring(0, charCount) + ellipsis else ellipsis
            // The final string is measured as a whole so getSize and draw use the width of exactly
            // what is painted.
            actualBaseTextWidth = textPaint.measureText(baseTextToDraw)
            actualTextWidth = actualBaseTextWidth + suffixW + gapW
        }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Uses the widths cached by the last recalculateText, the same ones getSize reported.
        val contentWidth = measureContentWidth()
        val chipHeight = measureChipHeight()

        // 先绘制上层背景色 Span（如 markdown 中 <span style="background-color:...">），
        // 再绘制引文自身的圆角背景，确保引文背景不被遮挡
        if (text is Spanned) {
            // Only the last BackgroundColorSpan over this range is used; it fills the whole line
            // height and the spacing, and is painted first so the chip lies on top.
            val bgSpans = text.getSpans(start, end, BackgroundColorSpan::class.java)
            if (bgSpans.isNotEmpty()) {
                val bgSpan = bgSpans.last()
                val spanPaint = Paint().apply {
                    color = bgSpan.backgroundColor
                    style = Paint.Style.FILL
                }
                val bgRect = RectF(x, top.toFloat(), x + contentWidth + startSpacing + endSpacing, bottom.toFloat())
                canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, spanPaint)
            }
        }

        // 计算与周围文字一致的基线位置
        val baselineY = y + (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
        // baselineY is the vertical middle of the surrounding text; the label baseline is then
        // moved so its own middle lands there. With y 100, ascent -28 and descent 8 the middle is
        // 90; with label ascent -11 and descent 3 the label is drawn at 94.
        val textYAdjust = baselineY - (textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent) / 2f
        val contentX = x + startSpacing

        // 背景：以 baselineY 为中心垂直居中
        val bgTop = baselineY - chipHeight / 2f
        // The chip is centred on that middle, not on top and bottom, so it lines up with the text
        // around it whatever the line height.
        val bgRect = RectF(contentX, bgTop, contentX + contentWidth, baselineY + chipHeight / 2f)
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, backgroundPaint)

        // 绘制图标（圆形，垂直居中）
        val hasIcon = !iconUrl.isNullOrBlank()
        val iconLeft = contentX + paddingHorizontal

        if (hasIcon) {
            // Icon centred vertically inside the chip.
            val iconTop = bgTop + (chipHeight - iconSize) / 2f
            val cx = iconLeft + iconSize / 2f
            val cy = iconTop + iconSize / 2f
            val radius = iconSize / 2f
            
            // 绘制白色背景圆
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }
            // The white disc shows while the icon loads, after a failure, and behind transparent
            // pixels.
            canvas.drawCircle(cx, cy, radius, bgPaint)
            
            // 绘制图标 Drawable
            val drawable = iconDrawable
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    // 创建圆形 BitmapShader
                    val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    
                    // 计算缩放矩阵，使图标填充圆形区域（类似 CENTER_CROP）
                    val matrix = Matrix()
                    // Centre-crop: the larger ratio fills the circle. Icon 30 and bitmap 60x40
                    // give max(0.5, 0.75) = 0.75, a scaled 45x30 picture, and translateX = left -
                    // 7.5; drawCircle clips the overflow.
                    val scale = max(iconSize / bitmap.width, iconSize / bitmap.height)
                    matrix.postScale(scale, scale)
                    
                    // 计算居中偏移
                    val scaledWidth = bitmap.width * scale
                    val scaledHeight = bitmap.height * scale
                    val translateX = iconLeft + (iconSize - scaledWidth) / 2f
                    val translateY = iconTop + (iconSize - scaledHeight) / 2f
                    matrix.postTranslate(translateX, translateY)
                    
                    shader.setLocalMatrix(matrix)
                    
                    // 绘制到圆形区域
                    val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                        this.shader = shader
                    }
                    canvas.drawCircle(cx, cy, radius, iconPaint)
                }
            }

            // Drawn over both the disc and the icon, only after attach found a night overlay
            // color.
            nightOverlayColor?.let { dimColor ->
                val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                    color = dimColor
                    style = Paint.Style.FILL
                }
                canvas.drawCircle(cx, cy, radius, dimPaint)
            }
        }

        // 绘制文本（主文本 + 可选后缀，垂直居中）
        val circleGap = if (hasIcon) iconSize + iconTextGap else 0f
        // The label starts after the left padding and, when there is an icon, after its size and
        // gap, matching measureContentWidth.
        val textLeft = iconLeft + circleGap
        canvas.drawText(baseTextToDraw, textLeft, textYAdjust, textPaint)

        // 绘制后缀文本（不参与 maxWidth 省略）
        if (suffixToDraw != null) {
            // Placed after the width of the drawn, possibly shortened, label plus the gap, the
            // same sum measureContentWidth adds.
            val suffixX = textLeft + actualBaseTextWidth + suffixGap
            canvas.drawText(suffixToDraw!!, suffixX, textYAdjust, textPaint)
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // fm is left unchanged, so the span does not alter the line's ascent or descent; only the
        // width is reported.
        return measureTotalWidth().roundToInt()
    }

    fun handleClick(): Boolean {
        // Returns true even when no callback is set, so the tap counts as handled.
        onReferenceClick?.invoke(referenceId, index, allReferenceIds)
        return true
    }

    /** 更新 span 左右 spacing（用于布局收缩/展开） */
    fun updateSpacing(startSpacing: Float, endSpacing: Float) {
        // Spacing shrinks or widens the text area when maxWidth is set, so the label is re-cut;
        // the new width reaches the view only at its next measure.
        this.startSpacing = startSpacing
        this.endSpacing = endSpacing
        recalculateText()
    }
}
