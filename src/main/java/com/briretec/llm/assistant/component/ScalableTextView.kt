/*
 * Builds a TextView whose base text size and size spans follow a font-size step from
 * FontScaleManager, and which can also paint a moving elliptical highlight over its glyphs. The
 * base size in px comes from the constructor attributes or setTextSize. Each setText copies the
 * spans, records their unscaled sizes in an identity map and adds the current step. A listener
 * registered while attached calls applyScale with a level override, which uses the preview step
 * instead. For the highlight, a ValueAnimator drives haloProgress, and onDraw draws the text again
 * into an offscreen bitmap and masks a radial gradient to the glyphs with SRC_IN.
 */
package com.briretec.llm.assistant.component

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.FontScaleManager
import java.util.IdentityHashMap
import kotlin.ReplaceWith
import kotlin.math.sqrt

/**
 * The default style attribute is textViewStyle, so the generated constructors resolve the same
 * theme style as a platform TextView.
 */
class ScalableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * 基础字体大小（px），不含字体缩放/临时预览步进。
     */
    private var baseTextSizePx: Float = 0f

    /**
     * 记录每个 span 的原始大小值，避免重复操作时的累积误差。
     * 使用 IdentityHashMap 确保按对象引用而非 equals 比较，
     * 防止不同 span 实例因值相同被误判为同一 key。
     */
    private var spanOriginalSizes: IdentityHashMap<Any, Float>? = null

    /**
     * 字体大小变化监听器引用（避免重复创建 lambda 对象）
     */
    private var fontSizeListener: ((Int) -> Unit)? = null

    /**
     * 标记 View 是否已完成初始化（init 完毕后才允许访问 spanOriginalSizes）。
     * 解决父类构造函数 → setText/setTextSize → applyScale() 时 init 尚未执行的问题。
     */
    private var isViewInitialized: Boolean = false

    /**
     * Text color restored by stopHaloAnimator whenever the sweep stops; setHaloParams can replace
     * it.
     */
    private var mFontTextColor = context.resources.getColor(R.color.token_text_primary)

    // ==================== 文字扫光流光配置 ====================
    private var haloEnabled = false
    private var haloBaseColor = context.resources.getColor(R.color.token_text_scan_base)
    private var haloHighlightColor = context.resources.getColor(R.color.token_text_scan_highlight)

    /** 光斑半径（em 倍数），光斑大小随字号自适应缩放 */
    private var haloRadiusInEm = 2.5f

    /** 椭圆长短轴比例（>1 扁平，1 正圆） */
    private var haloAspectRatio = 2f

    /** 光斑旋转角度（度） */
    private var haloAngleDegrees = 30f

    /**
     * Selects how startHaloAnimator derives the sweep time: from text width and font size, or from
     * haloFixedDuration.
     */
    enum class TextSweepTimingMode { FONT_RELATIVE, FIXED_DURATION }

    /** 时序计算模式（默认使用字号相关） */
    private var haloTimingMode: TextSweepTimingMode = TextSweepTimingMode.FONT_RELATIVE

    /** 光斑扫描速度（em 倍数/秒），仅 [TextSweepTimingMode.FONT_RELATIVE] 模式生效 */
    private var haloSpeedInEmPerSecond = 10f

    /** 光斑扫描固定时长（毫秒），仅 [TextSweepTimingMode.FIXED_DURATION] 模式生效 */
    private var haloFixedDuration: Long = 1800L

    /** 扫光一次后的停顿时长（毫秒） */
    private var haloPauseDuration: Long = 300L

    /** 是否循环扫光 */
    private var haloRepeat: Boolean = true

    /** 是否自动启动扫光 */
    private var haloAutoPlay: Boolean = true

    /**
     * Runs 0..1 over a whole cycle, sweep plus pause; the update listener writes it and
     * drawHaloHighlight reads it.
     */
    private var haloProgress = 0f
    private var haloAnimator: ValueAnimator? = null
    /**
     * Reused across frames and rebuilt only when the view size changes.
     */
    private var haloOffscreenBitmap: Bitmap? = null

    /** 单次扫光在周期内占比（仅包含扫光阶段，不含停顿） */
    private var haloSweepFraction = 1f

    /**
     * The superclass constructor may call setText or setTextSize before this block runs, so those
     * overrides pass straight through until isViewInitialized is set. The map and listener are
     * created first, and the final applyScale applies the current step once.
     */
    init {
        resolveBaseTextSizeFromAttrs(attrs, defStyleAttr)
        spanOriginalSizes = IdentityHashMap()
        fontSizeListener = { applyScale(it) }
        isViewInitialized = true
        applyScale()
    }

    /**
     * Reads the raw android:textSize value rather than the already-resolved textSize.
     */
    @SuppressLint("WrongConstant")
    private fun resolveBaseTextSizeFromAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs == null) {
            baseTextSizePx = textSize
            return
        }
        val ta = context.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.textSize),
            defStyleAttr,
            0
        )
        val tv = TypedValue()
        val hasValue = ta.getValue(0, tv)
        ta.recycle()
        // dip and sp both use density only, so sp is not multiplied by the system font scale: 14sp
        // at density 3 gives 42px. Missing or non-dimension values fall back to the current
        // textSize.
        baseTextSizePx = if (!hasValue || tv.type != TypedValue.TYPE_DIMENSION) {
            textSize
        } else {
            val complex = tv.data
            val unit = complex and TypedValue.COMPLEX_UNIT_MASK
            val value = TypedValue.complexToFloat(complex)
            when (unit) {
                TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP -> {
                    value * resources.displayMetrics.density
                }
                else -> TypedValue.applyDimension(
                    unit,
                    value,
                    resources.displayMetrics
                )
            }
        }
    }

    /**
     * 应用字体缩放（针对 AbsoluteSizeSpan 和 ScalableSpan）
     *
     * @param levelOverride 指定 level 计算预览步进，-1 表示使用当前 FontScaleManager.getLevel()
     */
    private fun applyScale(levelOverride: Int = -1) {
        if (!isViewInitialized) return

        // The listener passes a level, and that path uses tempStep (preview) instead of step.
        val level = if (levelOverride == -1) FontScaleManager.getLevel() else levelOverride
        val baseStepPx = if (levelOverride == -1) {
            FontScaleManager.step.toFloat()
        } else {
            FontScaleManager.tempStep.toFloat()
        }

        val shownText = text
        // Read-only Spanned text is copied into a builder so its spans can be replaced; the copy
        // is set back at the end.
        val currentText = if (shownText is Spanned && shownText !is Spannable) {
            SpannableStringBuilder(shownText)
        } else {
            shownText
        }
        // Text without size spans only needs its base size changed, to base plus step in px.
        if (currentText !is Spannable || currentText.isEmpty()) {
            // 非 Spannable 或为空，直接修改基础字号
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizePx + baseStepPx)
            return
        }

        val hasAbsoluteSpan =
            currentText.getSpans(0, currentText.length, AbsoluteSizeSpan::class.java).isNotEmpty()
        val hasScalableSpan =
            currentText.getSpans(0, currentText.length, ScalableSpan::class.java).isNotEmpty()

        if (!hasAbsoluteSpan && !hasScalableSpan) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizePx + baseStepPx)
            return
        }

        // The map is null only before init, when the early return above has already fired.
        val originalSizes = spanOriginalSizes ?: return

        // 处理 AbsoluteSizeSpan
        val sizeSpans = currentText.getSpans(0, currentText.length, AbsoluteSizeSpan::class.java)
        for (span in sizeSpans) {
            val start = currentText.getSpanStart(span)
            val end = currentText.getSpanEnd(span)
            val flags = currentText.getSpanFlags(span)

            // Lookup is by span identity. A span with no recorded entry treats its current size as
            // original. For example, an original 40px with step 6 becomes a 46px span mapped to
            // 40, and a later step of 3 gives 43, not 49.
            val originalSize = originalSizes[span] ?: span.size.toFloat()

            // 移除旧的 span
            currentText.removeSpan(span)
            // 设置新的大小
            val newSpan = AbsoluteSizeSpan((originalSize + baseStepPx).toInt(), false)
            // The new span keeps the old range and flags; the int conversion truncates, so 40.5 +
            // 6 gives 46.
            currentText.setSpan(newSpan, start, end, flags)
            // 记录原始大小（被替换的新 span 也要记录，防止下次用不同 step 计算时找不到原始值）
            originalSizes[newSpan] = originalSize
        }

        // 处理 ScalableSpan
        val scalableSpans =
            currentText.getSpans(0, currentText.length, ScalableSpan::class.java)
        for (span in scalableSpans) {
            // ScalableSpan objects scale themselves from the level and singleStep instead of the
            // px step.
            span.applyScale(level, FontScaleManager.singleStep)
        }

        // Text that was already Spannable was edited in place, so only a copy needs to be set
        // again.
        if (currentText !== shownText) super.setText(currentText, TextView.BufferType.NORMAL)
        // 触发重绘
        invalidate()
    }

    /**
     * 绘制流光扫光效果。
     * 父类先用 haloBaseColor 完成基础文字绘制，此处再叠加扫光高亮部分。
     */
    override fun onDraw(canvas: Canvas) {
        if (!haloEnabled) {
            super.onDraw(canvas)
            return
        }

        // The TextView paint is also used to draw the layout later, so its shader and color are
        // saved and restored after the highlight.
        val shaderBackup = paint.shader
        val colorBackup = paint.color

        // 父类绘制基础文字
        paint.color = haloBaseColor
        paint.shader = null
        super.onDraw(canvas)

        val w = width
        val h = height
        if (w <= 0 || h <= 0) return

        // The offscreen pass repeats the text so that SRC_IN has glyph alpha to mask against.
        ensureHaloOffscreenBitmap(w, h)
        val bmp = haloOffscreenBitmap ?: return
        // Cleared every frame so earlier highlight positions do not accumulate.
        bmp.eraseColor(Color.TRANSPARENT)
        val offCanvas = Canvas(bmp)

        // 在离屏 Canvas 上绘制文字（sourceIn 仅在此生效，不影响主画布）
        drawTextLayout(offCanvas)

        // 在离屏 Canvas 上绘制高亮光斑（sourceIn 只保留与文字重叠的部分）
        drawHaloHighlight(offCanvas)

        // 一次性把离屏结果绘制到主 Canvas
        canvas.drawBitmap(bmp, 0f, 0f, null)

        paint.shader = shaderBackup
        paint.color = colorBackup
    }

    /**
     * The sweep timing depends on layout width, so a size change rebuilds the bitmap and restarts
     * the animator, but only while the halo is enabled.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!haloEnabled) return
        if (w != oldw || h != oldh) {
            haloOffscreenBitmap?.recycle()
            haloOffscreenBitmap = null
            // 尺寸变化后重建离屏缓冲并重新计算时序
            if (w > 0 && h > 0) {
                ensureHaloOffscreenBitmap(w, h)
                startHaloAnimator()
            }
        }
    }

    /**
     * After init, spans are copied and rescaled, then the base size plus step is set through
     * super, so baseTextSizePx stays unchanged.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (!isViewInitialized) {
            super.setText(text, type)
            return
        }
        val processed = preProcessSpans(text)
        super.setText(processed, type)
        // 重新应用当前缩放后的基础字号
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizePx + FontScaleManager.step)
    }

    /**
     * 覆盖 setTextSize，自动应用字体缩放
     */
    override fun setTextSize(unit: Int, size: Float) {
        // Calls made during the superclass constructor bypass scaling.
        if (!isViewInitialized) {
            super.setTextSize(unit, size)
            return
        }
        // Stored without the step: 16sp at density 2.75 gives 44px, and applyScale then adds the
        // step.
        baseTextSizePx = when (unit) {
            TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP -> {
                val density = resources.displayMetrics.density
                size * density
            }
            else -> TypedValue.applyDimension(unit, size, resources.displayMetrics)
        }
        applyScale()
    }

    /**
     * 预处理 Spannable：记录 AbsoluteSizeSpan / ScalableSpan 的原始大小，
     * 并应用当前字体缩放。
     */
    private fun preProcessSpans(text: CharSequence?): CharSequence? {
        if (text == null) return null
        val originalSizes = spanOriginalSizes ?: return text
        originalSizes.clear()

        // Spanned text is copied so its spans can be replaced without changing the caller's
        // object. Plain text has no spans and is returned as is.
        val sb: Spannable = when (text) {
            is Spannable -> SpannableStringBuilder(text)
            is Spanned -> SpannableStringBuilder(text)
            else -> return text
        }

        val density = resources.displayMetrics.density
        val level = FontScaleManager.getLevel()
        val step = FontScaleManager.step

        val existingAbsSpans =
            sb.getSpans(0, text.length, AbsoluteSizeSpan::class.java)
        val existingScalableSpans =
            sb.getSpans(0, text.length, ScalableSpan::class.java)

        // 1. 处理已有的 AbsoluteSizeSpan（记录原始大小，步进大于 0 时替换为缩放后的 span）
        for (span in existingAbsSpans) {
            // A dip span's size is converted to px: 12 dip at density 3 records 36px. Its
            // replacement is a px span of 36 + step.
            val originalSize = if (getSpanDip(span)) {
                span.size * density
            } else {
                span.size.toFloat()
            }
            originalSizes[span] = originalSize

            // With a step of 0 or less, the original span stays in place and only its size is
            // recorded.
            if (step > 0) {
                val start = sb.getSpanStart(span)
                val end = sb.getSpanEnd(span)
                val flags = sb.getSpanFlags(span)
                sb.removeSpan(span)
                val newSpan = AbsoluteSizeSpan((originalSize + step).toInt(), false)
                sb.setSpan(newSpan, start, end, flags)
                originalSizes[newSpan] = originalSize
            }
        }

        // 2. 处理已有的 ScalableSpan（记录原始大小并应用当前级别）
        for (span in existingScalableSpans) {
            originalSizes[span] = span.originalTextSizePx
            span.applyScale(level, FontScaleManager.singleStep)
        }

        return sb
    }

    /**
     * 从 AbsoluteSizeSpan 获取 isDip 信息
     */
    @SuppressLint("SoonBlockedPrivateApi")
    private fun getSpanDip(span: AbsoluteSizeSpan): Boolean {
        // Tries the public getDip method first and falls back to the private mDip field only on
        // NoSuchMethodException. Any failure in the fallback returns false, which treats the size
        // as px.
        return try {
            val method = AbsoluteSizeSpan::class.java.getMethod("getDip")
            method.invoke(span) as Boolean
        } catch (e: NoSuchMethodException) {
            try {
                val field = AbsoluteSizeSpan::class.java.getDeclaredField("mDip")
                field.isAccessible = true
                field.getBoolean(span)
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Registers the listener and reapplies scale to pick up any level change made while detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val listener = fontSizeListener ?: return
        FontScaleManager.addListener(listener)
        applyScale()
        if (haloEnabled && haloAutoPlay) {
            startHaloAnimator()
        }
    }

    /**
     * Unregistering keeps FontScaleManager from holding the view after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        fontSizeListener?.let { FontScaleManager.removeListener(it) }
        if (haloEnabled) stopHaloAnimator()
    }

    // ==================== 文字扫光绘制逻辑 ====================

    /**
     * 返回调整透明度后的颜色
     */
    private fun setAlpha(color: Int, alpha: Int): Int {
        // Keeps RGB and replaces alpha: 0xFF3366CC with alpha 0 gives 0x003366CC, so the gradient
        // fades without shifting hue.
        val rgb = color and 0x00FFFFFF
        return (alpha shl 24) or rgb
    }

    /**
     * 绘制文字布局
     */
    private fun drawTextLayout(canvas: Canvas) {
        val lay = layout ?: return
        canvas.save()
        // Uses the same offsets TextView applies to its layout, so the offscreen glyphs line up
        // with the base text.
        canvas.translate(compoundPaddingLeft.toFloat(), totalPaddingTop.toFloat())
        lay.draw(canvas)
        canvas.restore()
    }

    /**
     * 绘制扫光高亮效果。
     */
    private fun drawHaloHighlight(canvas: Canvas) {
        val lay = layout ?: return

        val textWidth = (0 until lay.lineCount).maxOf { lay.getLineWidth(it) }
        val lineTop = lay.getLineTop(0).toFloat()
        val lineBottom = lay.getLineBottom(lay.lineCount - 1).toFloat()
        val textHeight = lineBottom - lineTop
        val textLeft = compoundPaddingLeft.toFloat()
        val textTop = totalPaddingTop.toFloat()

        // 光斑基础半径（px），随字号缩放
        val baseR = textSize * haloRadiusInEm

        // 扫光阶段（≤ sweepFraction）按比例映射为扫光进度，停顿阶段不绘制高亮
        val progress = if (haloProgress <= haloSweepFraction) {
            haloProgress / haloSweepFraction
        } else null
        progress ?: return

        // 在单位圆空间绘制径向渐变，通过 translate-rotate-scale 变换为旋转后的椭圆光斑
        val angleRad = Math.toRadians(haloAngleDegrees.toDouble())
        val cosA = kotlin.math.cos(angleRad)
        val sinA = kotlin.math.sin(angleRad)
        val aspectSq = haloAspectRatio * haloAspectRatio
        // Chosen so the rotated ellipse's horizontal half-extent equals baseR. For 30° and aspect
        // 2: sqrt(0.75 + 4 × 0.25) ≈ 1.323, so baseR 100 gives axes ≈ 75.6 and 151.2.
        val halfLongPx = (baseR / sqrt(cosA * cosA + aspectSq * sinA * sinA)).toFloat()
        val halfShortPx = halfLongPx * haloAspectRatio

        canvas.save()
        // 光斑中心从文字左侧外一个半径处沿文字中线水平移动到右侧外一个半径处
        val tailMargin = baseR
        // The spot starts and ends one baseR outside the text. With textLeft 10, baseR 100 and
        // width 300, the centre travels from -90 to 410.
        val startXBase = textLeft - tailMargin
        val moveX = tailMargin * 2 + textWidth

        val startX = startXBase + progress * moveX
        // Vertically centred on the whole block of lines.
        val startY = textTop + lineTop + textHeight / 2

        // The gradient is built on a unit circle, and the translate, rotate and scale steps turn
        // it into the ellipse.
        val localR = 1f
        canvas.translate(startX, startY)
        canvas.rotate(haloAngleDegrees)
        canvas.scale(halfLongPx, halfShortPx)

        // SRC_IN keeps highlight pixels only where the text already has alpha. The gradient runs
        // from opaque at the centre to transparent at the rim.
        val paint = Paint().apply {
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            shader = RadialGradient(
                0f, 0f, localR,
                intArrayOf(haloHighlightColor, this@ScalableTextView.setAlpha(haloHighlightColor, 0)),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        // The bitmap is then composited over the base text with default SRC_OVER.
        canvas.drawCircle(0f, 0f, localR, paint)
        canvas.restore()
    }

    /**
     * 确保离屏 Bitmap 存在且尺寸匹配
     */
    private fun ensureHaloOffscreenBitmap(w: Int, h: Int) {
        // Matching dimensions reuse the existing bitmap.
        val bmp = haloOffscreenBitmap
        if (bmp != null && bmp.width == w && bmp.height == h) return
        haloOffscreenBitmap?.recycle()
        haloOffscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * 启动扫光动画。
     * 两种模式：
     * - [TextSweepTimingMode.FONT_RELATIVE]：时长 = (文字最大行宽 + 光斑直径) / (speed × textSize)
     * - [TextSweepTimingMode.FIXED_DURATION]：时长 = [haloFixedDuration]
     */
    private fun startHaloAnimator() {
        // Stopping first prevents two animators running; it also restores mFontTextColor before
        // the base color is applied. A null layout returns with no animator.
        stopHaloAnimator()
        setTextColor(haloBaseColor)

        val lay = layout ?: return
        val textWidth = (0 until lay.lineCount).maxOf { lay.getLineWidth(it) }
        val baseR = textSize * haloRadiusInEm
        val scanMs = when (haloTimingMode) {
            TextSweepTimingMode.FONT_RELATIVE -> {
                // textSize 40 and radius 2.5em give baseR 100. Width 300 makes the distance 500.
                // At 10 em/s, 400px/s, the scan takes 1250ms, and a 300ms pause makes a 1550ms
                // cycle with fraction ≈ 0.806.
                val scanDistance = baseR * 2 + textWidth
                val scanSpeed = textSize * haloSpeedInEmPerSecond
                // A speed of zero or less falls back to 1ms.
                if (scanSpeed > 0f) {
                    (scanDistance / scanSpeed * 1000).toLong().coerceAtLeast(1L)
                } else 1L
            }
            TextSweepTimingMode.FIXED_DURATION -> haloFixedDuration.coerceAtLeast(1L)
        }

        // 计算总周期：扫光阶段需容纳完整扫光路径，再叠加停顿
        val totalDuration = scanMs + haloPauseDuration
        haloSweepFraction = if (totalDuration > 0) {
            scanMs.toFloat() / totalDuration.toFloat()
        } else 1f

        haloAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = totalDuration
            // Each repeat restarts at 0; a single run leaves haloProgress at its last value.
            repeatCount = if (haloRepeat) ValueAnimator.INFINITE else 0
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                haloProgress = value
                this@ScalableTextView.invalidate()
            }
        }
        haloAnimator?.start()
    }

    /**
     * Resetting progress and color returns the view to plain text drawing.
     */
    private fun stopHaloAnimator() {
        haloAnimator?.cancel()
        haloAnimator = null
        haloProgress = 0f
        setTextColor(mFontTextColor)
    }

    // ==================== 公开 API ====================

    /**
     * 设置基础色/扫光色
     */
    fun setHaloColors(baseColor: Int, highlightColor: Int) {
        haloBaseColor = baseColor
        haloHighlightColor = highlightColor
        if (haloEnabled) {
            // The text color is changed only while an animator is running.
            if (haloAnimator != null) setTextColor(haloBaseColor)
            invalidate()
        }
    }

    /**
     * 设置扫光时长（向后兼容，推荐使用 [setHaloParams]）
     */
    @Deprecated(
        "改用 setHaloParams",
        ReplaceWith("setHaloParams(fixedDuration = durationMs)"),
    )
    fun setHaloDuration(durationMs: Long) {
        haloFixedDuration = durationMs
        // Switches to fixed timing and restarts when enabled, whatever autoPlay is set to.
        haloTimingMode = TextSweepTimingMode.FIXED_DURATION
        if (haloEnabled) startHaloAnimator()
    }

    /**
     * 开启/关闭扫光绘制
     */
    fun setHaloEnabled(enabled: Boolean) {
        // Repeated calls with the same value do nothing; disabling also clears the paint shader.
        if (haloEnabled == enabled) return
        haloEnabled = enabled
        if (enabled) {
            if (haloAutoPlay) startHaloAnimator()
        } else {
            stopHaloAnimator()
            paint.shader = null
        }
        invalidate()
    }

    /**
     * 一次性设置扫光全部参数（推荐 API）
     *
     * @param fontTextColor     字体默认颜色
     * @param radiusInEm        光斑半径（em 倍数）
     * @param aspectRatio       椭圆长短轴比例（>1 扁平）
     * @param angleDegrees      光斑旋转角度（度）
     * @param timingMode        时序模式（[TextSweepTimingMode.FONT_RELATIVE] 或 [TextSweepTimingMode.FIXED_DURATION]）
     * @param speedInEmPerSecond 扫描速度（em/秒），仅 FONT_RELATIVE 模式生效
     * @param fixedDuration     固定扫描时长（ms），仅 FIXED_DURATION 模式生效
     * @param pauseDuration     扫一次后停顿时长（ms）
     * @param repeat            是否循环扫光
     * @param autoPlay          是否自动启动扫光动画
     */
    fun setHaloParams(
        baseColor: Int = haloBaseColor,
        highlightColor: Int = haloHighlightColor,
        fontTextColor: Int = mFontTextColor,
        radiusInEm: Float = haloRadiusInEm,
        aspectRatio: Float = haloAspectRatio,
        angleDegrees: Float = haloAngleDegrees,
        timingMode: TextSweepTimingMode = haloTimingMode,
        speedInEmPerSecond: Float = haloSpeedInEmPerSecond,
        fixedDuration: Long = haloFixedDuration,
        pauseDuration: Long = haloPauseDuration,
        repeat: Boolean = haloRepeat,
        autoPlay: Boolean = haloAutoPlay,
    ) {
        this.haloBaseColor = baseColor
        this.haloHighlightColor = highlightColor
        this.mFontTextColor = fontTextColor
        this.haloRadiusInEm = radiusInEm
        // The aspect ratio is clamped to at least 1; the other values are stored as given.
        this.haloAspectRatio = aspectRatio.coerceAtLeast(1f)
        this.haloAngleDegrees = angleDegrees
        this.haloTimingMode = timingMode
        this.haloSpeedInEmPerSecond = speedInEmPerSecond
        this.haloFixedDuration = fixedDuration
        this.haloPauseDuration = pauseDuration
        this.haloRepeat = repeat
        this.haloAutoPlay = autoPlay
        // While enabled, the animator restarts with the new values, whatever autoPlay is set to.
        if (haloEnabled) {
            startHaloAnimator()
            invalidate()
        }
    }
}
