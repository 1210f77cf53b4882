/*
 * Draws a centered row of three filled circles that pulse one after another as a loading
 * indicator. start() builds three repeating animators once; their listeners write each ball's
 * scale into scaleFloats and invalidate, and draw() reads those scales on the next frame. Layout
 * comes from the bounds copied in onBoundsChange.
 */
package com.briretec.llm.assistant.main.views.drawables

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

class BallLoadingDrawable : Drawable(), Animatable {

    /**
     * Null until the first start(); after that the same three animators are reused by every start
     * and stop.
     */
    private var animators: ArrayList<ValueAnimator>? = null

    private val scaleFloats = floatArrayOf(1f, 1f, 1f)
    private var drawBounds: Rect = Rect()

    private val paint: Paint = Paint()

    /**
     * Updates the shared paint and requests a redraw, so the color can change mid-animation.
     */
    var color = 0xffffffff.toInt()
        set(value) {
            field = value
            paint.color = value
            invalidateSelf()
        }

    val width: Int
        get() = drawBounds.width()

    val height: Int
        get() = drawBounds.height()

    init {
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    /**
     * Unlike isRunning, this is true during a start delay, so start() won't restart balls still
     * waiting to begin.
     */
    private val isStarted: Boolean
        get() {
            if (!animators.isNullOrEmpty()) {
                for (animator in animators!!) {
                    if (animator.isStarted) {
                        return true
                    }
                }
            }
            return false
        }

    @Deprecated("Deprecated in Java")
    override fun setAlpha(alpha: Int) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun draw(canvas: Canvas) {
        // Three diameters plus two 4px gaps equal the shorter side: for a 100x60 area, r = (60 -
        // 8) / 6 ≈ 8.67.
        val r = (width.coerceAtMost(height) - (2f * 4f)) / 6
        // Centers sit 2r + 4 apart, so starting 2r + 4 left of the integer half width centers the
        // middle ball: 50 - 21.33 = 28.67.
        val startX = width / 2 - (2 * r + 2f + 2f)
        val centerY = height / 2

        for (index in 0 until 3) {
            canvas.save()
            val offsetX = (2 * r) * index + (index * 4f)
            canvas.translate(startX + offsetX, centerY.toFloat())
            val f = scaleFloats[index]
            canvas.scale(f, f)
            canvas.drawCircle(0f, 0f, r, paint)
            canvas.restore()
        }
    }

    override fun start() {
        if (isStarted) {
            return
        }
        if (animators.isNullOrEmpty()) {
            animators = ArrayList()
            // Staggered delays make the balls pulse left to right rather than together.
            val delays = intArrayOf(120, 240, 360)
            for (i in 0 until 3) {
                val animator = ValueAnimator.ofFloat(1f, 0.3f, 1f)
                animator.duration = 750
                animator.repeatCount = ValueAnimator.INFINITE
                animator.startDelay = delays[i].toLong()
                animator.addUpdateListener { animation ->
                    scaleFloats[i] = animation.animatedValue as Float
                    invalidateSelf()
                }
                animators!!.add(animator)
            }
        }
        animators?.forEach {
            it.start()
        }
    }

    override fun stop() {
        animators?.forEach {
            // end() leaves each animator on its final value 1f, so the balls stop at full size.
            it.end()
        }
    }

    override fun isRunning(): Boolean {
        if (!animators.isNullOrEmpty()) {
            for (animator in animators!!) {
                if (animator.isRunning) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The bounds size, so 0 until bounds are set.
     */
    override fun getIntrinsicWidth(): Int = drawBounds.width()

    override fun getIntrinsicHeight(): Int = drawBounds.height()

    override fun onBoundsChange(bounds: Rect) {
        drawBounds = Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }
}
