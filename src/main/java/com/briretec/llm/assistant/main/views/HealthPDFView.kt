/*
 * Extends the PDF viewer so its drawing can be pushed down by topOffset pixels, and the push
 * shrinks as the reader nears the end of a document taller than the view. The length check needs
 * the parent's private page spacing, which is read once by reflection. The PDFium core and
 * document are read by reflection on each request, and any reflective failure yields 0 or null
 * instead of an exception. getOriginalPageSize combines those two objects to report a page's size
 * in PDF points.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.SizeF
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.Constants
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.lang.reflect.Field

class HealthPDFView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?
) : PDFView(context, attrs) {

    // 顶部偏移像素值，由外部设置；绘制时通过 Canvas.translate 平移整个画布
    var topOffset: Int = 0

    // spacingPx 是 PDFView 父类私有字段，UI 临近页面间距，文档内容长度计算要加上；
    // 反射取一次缓存下来，-1 表示尚未尝试，取失败记 0 避免反复反射
    private var cachedSpacingPx: Int = -1

    /**
     * These are shared library constants, so the new values apply beyond this instance.
     */
    init {
        Constants.THUMBNAIL_RATIO = 1f
        Constants.Cache.CACHE_SIZE = 100
    }

    /**
     * 计算画布的 Y 平移量。
     * 内容放得下：平移 topOffset；
     * 内容放不下：随滚动位置变化，限制在 0 到 topOffset 之间。
     */
    private fun computeTranslateY(): Float {
        if (topOffset == 0) return 0f
        val contentLength = getDocContentLength()
        if (contentLength <= 0 || contentLength <= height) {
            return topOffset.toFloat()
        }
        // For example, height 1000, content 3000 and topOffset 100 give maxScroll -2000. A
        // currentYOffset of 0 yields 2000, clamped to 100, while -1950 yields 50 and -2000 yields
        // 0.
        val maxScroll = height - contentLength
        return (currentYOffset - maxScroll).coerceIn(0f, topOffset.toFloat())
    }

    /**
     * 估算文档的总内容长度（optimalPageHeight × pageCount 按当前缩放换算，再加上页间距），用于判断是否放得下。
     */
    private fun getDocContentLength(): Float {
        val pageCount: Int = this.pageCount
        if (pageCount <= 0 || optimalPageHeight <= 0) return 0f
        val pagesLength: Float = toCurrentScale(optimalPageHeight.toFloat() * pageCount)
        // There is one gap per pair of neighbouring pages, so a single page adds none.
        val spacingLength: Float = (pageCount - 1).toFloat() * getSpacingPxCompat()
        return pagesLength + spacingLength
    }

    private fun getSpacingPxCompat(): Int {
        if (cachedSpacingPx >= 0) return cachedSpacingPx
        var spacing = 0
        try {
            val field: Field = PDFView::class.java.getDeclaredField("spacingPx")
            field.isAccessible = true
            spacing = field.getInt(this)
        } catch (e: Exception) {
            spacing = 0
        }
        cachedSpacingPx = spacing
        return spacing
    }

    override fun onDraw(canvas: Canvas) {
        if (topOffset == 0) {
            super.onDraw(canvas)
            return
        }
        // 平移量非零时先平移画布再绘制
        val translateY = computeTranslateY()
        if (translateY != 0f) {
            // Save and restore keep the translation from leaking into whatever draws on this
            // canvas afterwards.
            canvas.save()
            canvas.translate(0f, translateY)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }

    fun getPdfiumCore(): PdfiumCore? {
        return try {
            val field = PDFView::class.java.getDeclaredField("pdfiumCore")
            field.isAccessible = true
            field.get(this) as? PdfiumCore
        } catch (e: Exception) {
            null
        }
    }

    fun getPdfDocument(): PdfDocument? {
        return try {
            val field = PDFView::class.java.getDeclaredField("pdfDocument")
            field.isAccessible = true
            field.get(this) as? PdfDocument
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each call repeats both reflective lookups. A failed lookup, a PDFium exception, or a
     * non-positive width or height all give null.
     */
    fun getOriginalPageSize(pageIndex: Int): SizeF? {
        val core = getPdfiumCore() ?: return null
        val document = getPdfDocument() ?: return null
        return try {
            val w = core.getPageWidthPoint(document, pageIndex)
            val h = core.getPageHeightPoint(document, pageIndex)
            if (w > 0 && h > 0) SizeF(w.toFloat(), h.toFloat()) else null
        } catch (e: Exception) {
            null
        }
    }

}
