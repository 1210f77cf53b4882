/*
 * Custom view drawn entirely in onDraw. It draws a rounded background rectangle whose top depends
 * on clip mode, breath style and mask height, then 24 bars on one baseline. The setters only store
 * state and invalidate, while updateWithPower feeds a sliding window of bar heights. One Paint and
 * one RectF are reused for every shape.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.briretec.llm.assistant.main.utils.dp2px

/**
 * The voice-recording wave: a background (breathing, clipped at the top, the centre or not at all)
 * with a row of bars whose heights follow the recorded power. The cancel style turns it red.
 */
class AHVoiceWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class VoiceWaveStyle { NORMAL, CANCEL }

    enum class VoiceWaveBackBreathStyle { BIG, SMALL }

    enum class BackgroundClipMode { NONE, TOP, CENTER }

    private val barCount = 24
    /**
     * Heights are fractions of maxBarHeight kept within 0.1..1, so an idle bar still shows as a
     * short stub.
     */
    private val barHeights = FloatArray(barCount) { 0.1f }
    private val barWidth = dp2px(3).toFloat()
    private val maxBarHeight = dp2px(40).toFloat()
    private val barsBottomPadding = dp2px(24).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    var waveStyle = VoiceWaveStyle.NORMAL
        private set
    var breathStyle = VoiceWaveBackBreathStyle.BIG
        private set
    var clipMode = BackgroundClipMode.CENTER
        private set
    private var cornerRadiusPx = 0f
    private var maskHeightPx = 0f

    /** Top of the bar area, in this view's coordinates: touches above it (less a threshold) cancel. */
    val barsTopYInView: Float
        get() = height - barsBottomPadding - maxBarHeight

    fun handleWaveStyle(style: VoiceWaveStyle) {
        // Skips the redraw when the style is unchanged; the other setters always invalidate.
        if (waveStyle == style) return
        waveStyle = style
        invalidate()
    }

    fun handleBreathStyle(style: VoiceWaveBackBreathStyle) {
        breathStyle = style
        invalidate()
    }

    fun setBackgroundClipMode(mode: BackgroundClipMode) {
        clipMode = mode
        invalidate()
    }

    fun setBackgroundCornerRadius(radiusDp: Float) {
        cornerRadiusPx = dp2px(radiusDp).toFloat()
        invalidate()
    }

    fun setBackgroundMaskHeight(heightDp: Float) {
        maskHeightPx = dp2px(heightDp).toFloat()
        invalidate()
    }

    /** Shifts the bars left and puts the new power (0..1) at the right end. */
    fun updateWithPower(power: Float) {
        // The oldest value at index 0 is dropped: [a, b, ..., x] becomes [b, ..., x, new].
        System.arraycopy(barHeights, 1, barHeights, 0, barCount - 1)
        // Out-of-range power is clamped: 0 or a negative value draws at 0.1 of the max height, and
        // 1.5 draws at full height.
        barHeights[barCount - 1] = power.coerceIn(0.1f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cancel = waveStyle == VoiceWaveStyle.CANCEL
        paint.color = if (cancel) Color.parseColor("#FFE5E5") else Color.parseColor("#E5F7F2")
        // TOP starts the background at 0 and CENTER at half the height. NONE starts it at 0 for
        // BIG breath or at a third of the height for SMALL. maskHeightPx is then added, so CENTER
        // on a 200 px view with a 20 px mask starts at 120.
        val top = when (clipMode) {
            BackgroundClipMode.TOP -> 0f
            BackgroundClipMode.CENTER -> height / 2f
            BackgroundClipMode.NONE -> if (breathStyle == VoiceWaveBackBreathStyle.BIG) 0f else height / 3f
        } + maskHeightPx
        rect.set(0f, top, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint)

        paint.color = if (cancel) Color.parseColor("#FF4D4F") else Color.parseColor("#00B386")
        // The gap equals the bar width, so the 24 bars span 47 bar widths, centred horizontally.
        val gap = barWidth
        val total = barCount * barWidth + (barCount - 1) * gap
        var x = (width - total) / 2f
        val baseline = height - barsBottomPadding
        for (h in barHeights) {
            val barHeight = maxBarHeight * h
            rect.set(x, baseline - barHeight, x + barWidth, baseline)
            canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, paint)
            x += barWidth + gap
        }
    }
}
