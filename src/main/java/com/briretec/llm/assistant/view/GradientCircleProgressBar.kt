/*
 * Draws a circular progress ring: a flat-colored background circle, then an arc painted through a
 * gradient shader whose length follows progress from 0 to 100, then an optional centered
 * percentage label. onSizeChanged derives the center and radius and builds the shader. Because the
 * shader's coordinates are absolute, it is rebuilt whenever the geometry, colors, positions, type
 * or angle change. Every setter calls invalidate, so onDraw repaints with the current fields.
 */
package com.briretec.llm.assistant.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class GradientCircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Only LINEAR uses gradientAngle. RADIAL and SWEEP ignore it.
     */
    enum class GradientType {
        LINEAR,
        RADIAL,
        SWEEP
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var gradientType = GradientType.LINEAR
    /**
     * The gradient constructors require at least two colors.
     */
    private var gradientColors = intArrayOf(
        Color.RED,
        Color.YELLOW,
        Color.GREEN
    )
    /**
     * Null spaces the colors evenly. Otherwise the array must be the same length as
     * gradientColors.
     */
    private var gradientPositions: FloatArray? = null
    /**
     * In degrees, converted to radians only when the shader is built.
     */
    private var gradientAngle = 0f

    private var shader: Shader? = null
    /**
     * The stroke is centered on the circle's path, so the radius is reduced by half a stroke on
     * each side to keep the ring inside the view.
     */
    private var strokeWidth = 20f
    private var mBackgroundColor = Color.LTGRAY
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Stays 0 until the first onSizeChanged.
     */
    private var radius = 0f
    private var progress = 0f
    private var showText = true
    private var textSize = 48f
    private var textColor = Color.BLACK

    init {
        initPaint()
    }

    private fun initPaint() {
        backgroundPaint.apply {
            color = mBackgroundColor
            style = Paint.Style.STROKE
            // The qualifier is needed because, inside apply, a bare strokeWidth would refer to the
            // Paint's own property.
            strokeWidth = this@GradientCircleProgressBar.strokeWidth
            strokeCap = Paint.Cap.ROUND
        }

        progressPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@GradientCircleProgressBar.strokeWidth
            strokeCap = Paint.Cap.ROUND
        }

        textPaint.apply {
            color = textColor
            textSize = this@GradientCircleProgressBar.textSize
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * Uses whatever center and radius are current. onSizeChanged rebuilds the shader once the real
     * geometry is known.
     */
    private fun updateGradientShader() {
        shader = when (gradientType) {
            GradientType.RADIAL -> RadialGradient(
                centerX,
                centerY,
                radius,
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP
            )
            // A sweep gradient starts at the 3 o'clock direction and runs clockwise. The arc,
            // however, begins at the bottom.
            GradientType.SWEEP -> SweepGradient(
                centerX,
                centerY,
                gradientColors,
                gradientPositions
            )
            GradientType.LINEAR -> {
                val angleRad = Math.toRadians(gradientAngle.toDouble())
                // Example: angle 0, radius 100, center (150,150) gives a gradient from (250,150)
                // to (50,150), so the first color is on the right. An angle of 90 runs from bottom
                // to top.
                val dx = radius * cos(angleRad).toFloat()
                val dy = radius * sin(angleRad).toFloat()
                LinearGradient(
                    centerX + dx,
                    centerY + dy,
                    centerX - dx,
                    centerY - dy,
                    gradientColors,
                    gradientPositions,
                    Shader.TileMode.CLAMP
                )
            }
        }
        progressPaint.shader = shader
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)

        // At 0 progress, no arc is drawn.
        if (progress > 0) {
            val oval = RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
            )
            val sweepAngle = 360f * progress / 100f
            // A start angle of -270° equals 90°, which is the bottom of the circle. Example:
            // progress 25 sweeps 90° clockwise to the 9 o'clock position.
            canvas.drawArc(oval, -270f, sweepAngle, false, progressPaint)
        }

        if (showText) {
            // toInt truncates, so 99.9 shows as 99%.
            val text = "${progress.toInt()}%"
            // Centers the glyphs vertically. Example: ascent -44 and descent 12 put the baseline
            // at centerY + 28 - 12 = centerY + 16.
            val textY = centerY + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent()
            canvas.drawText(text, centerX, textY, textPaint)
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        val minSize = min(w, h)
        // Example: 300x200 with stroke 20 gives radius 90, so the stroke's outer edge reaches 100
        // and fits the height.
        radius = (minSize - strokeWidth) / 2
        updateGradientShader()
    }

    fun setProgress(progress: Float) {
        // Out-of-range values are clamped, for example 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    fun setStrokeWidth(width: Float) {
        strokeWidth = width
        backgroundPaint.strokeWidth = width
        progressPaint.strokeWidth = width
        // Before layout the size is 0. The radius is left for onSizeChanged, and the center stays
        // as it was.
        if (this.width > 0 && this.height > 0) {
            radius = (min(this.width, this.height) - strokeWidth) / 2
            updateGradientShader()
        }
        invalidate()
    }

    /**
     * Changes only the ring's track color, not the View background.
     */
    fun setIBackgroundColor(color: Int) {
        mBackgroundColor = color
        backgroundPaint.color = color
        invalidate()
    }

    fun setGradientColors(colors: IntArray) {
        // Stores the caller's array itself, so later changes to it show up on the next shader
        // rebuild.
        gradientColors = colors
        updateGradientShader()
        invalidate()
    }

    fun setGradientPositions(positions: FloatArray?) {
        gradientPositions = positions
        updateGradientShader()
        invalidate()
    }

    fun setGradientType(type: GradientType) {
        gradientType = type
        updateGradientShader()
        invalidate()
    }

    fun setGradientAngle(angle: Float) {
        gradientAngle = angle
        updateGradientShader()
        invalidate()
    }

    fun setShowText(show: Boolean) {
        showText = show
        invalidate()
    }

    fun setTextSize(size: Float) {
        textSize = size
        // The label's vertical position is measured from the paint, so changing the size keeps the
        // text centered.
        textPaint.textSize = size
        invalidate()
    }

    fun setTextColor(color: Int) {
        textColor = color
        textPaint.color = color
        invalidate()
    }
}
