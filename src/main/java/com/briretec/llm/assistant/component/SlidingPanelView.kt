/*
 * Slides a full-height panel in and out by translationY while tracking visibleHeight, the number
 * of pixels exposed above its bottom edge. All changes pass through applyVisible, which sets the
 * translation and reports the height to onVisibleHeightChanged. show fixes the layout height to
 * the target, then snaps or animates after posting. Drag code calls setVisibleDirectly during the
 * drag and settle when it ends. Only one animator runs at a time: each new animation cancels the
 * previous one, and a cancelled animation fires no end callbacks.
 */
package com.briretec.llm.assistant.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

/**
 * 纯工具：仅负责「可见高度 ↔ translationY」动画，无提示词 / 按钮 / 键盘等业务语义。
 * 业务方在 onVisibleHeightChanged 里把同高度应用到自己的列表等 UI 上。
 */
class SlidingPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 当前可见高度（px）；变化后 translationY = height - visibleHeight。 */
    var visibleHeight: Int = 0
        private set

    /** 完全显示时的高度（展开目标）；由 [show] 维护。 */
    private var targetHeight: Int = 0

    /**
     * This fires on every change, including each animation frame, with the height in pixels.
     */
    var onVisibleHeightChanged: ((Int) -> Unit)? = null
    var onShown: (() -> Unit)? = null
    var onHidden: (() -> Unit)? = null
    /**
     * This fires before the hide animation begins, whereas onHidden waits until the animation ends
     * and the view is gone.
     */
    var onHiddenAnimStart: (() -> Unit)? = null

    private var animator: ValueAnimator? = null

    /** 立即设置可见高度（拖拽），限制在 0 到实际高度之间。 */
    fun setVisibleDirectly(height: Int) {
        // With a measured height of 600, a drag to 750 gives 600 and a drag to -20 gives 0. Before
        // the first measure, every value becomes 0.
        visibleHeight = height.coerceIn(0, measuredHeight)
        applyVisible(visibleHeight)
    }

    /** 拖拽结束：按速度或位置回弹到展开（[targetHeight]）或隐藏 */
    fun settle(yVelocity: Float = 0f) {
        // A positive velocity means downward. Past ±500 the fling direction wins over the panel's
        // position.
        val dragDownThreshold = 500f
        val dragUpThreshold = -500f
        when {
            yVelocity > dragDownThreshold -> hide()
            yVelocity < dragUpThreshold -> animateTo(targetHeight)
            // With a target of 800, a visible height of 401 expands and 400 hides.
            visibleHeight > targetHeight / 2 -> animateTo(targetHeight)
            else -> hide()
        }
    }

    fun show(startHeight: Int, targetHeight: Int) {
        this.targetHeight = targetHeight
        visibility = View.VISIBLE
        if (layoutParams.height != targetHeight) {
            val lp = layoutParams
            lp.height = targetHeight
            layoutParams = lp
            requestLayout()
        }
        // Posting waits for the new layout height to take effect, so measuredHeight is valid
        // before the translation is computed.
        post {
            if (startHeight != targetHeight) {
                applyVisible(startHeight)
                // A second post makes the start position land before the animation reads
                // visibleHeight as its starting value.
                post { animateTo(targetHeight) }
            } else {
                applyVisible(targetHeight)
                onShown?.invoke()
            }
        }
    }

    fun hide() {
        onHiddenAnimStart?.invoke()
        animateTo(0) {
            // This runs only if the hide animation finished uncancelled, so a show that interrupts
            // it leaves the view visible.
            visibility = View.GONE
            onHidden?.invoke()
        }
    }

    /** 立即隐藏（跳过动画） */
    fun hideImmediately() {
        // Cancelling first stops a running update listener from overwriting the zero height.
        animator?.cancel()
        applyVisible(0)
        visibility = View.GONE
        onHidden?.invoke()
    }

    override fun onDetachedFromWindow() {
        // This stops animation frames from updating a view that has been removed from the window.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 未展开时把面板整体移到自身底部之外
        if (h > 0 && visibleHeight == 0) {
            translationY = h.toFloat()
        }
    }

    private fun animateTo(target: Int, onEnd: (() -> Unit)? = null) {
        animator?.cancel()
        // The animation starts from the current visibleHeight, so an interrupted animation
        // continues from where it stopped.
        animator = ValueAnimator.ofInt(visibleHeight, target).apply {
            duration = 260L
            interpolator = DecelerateInterpolator()
            addUpdateListener { applyVisible(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                private var canceled = false

                // Android calls onAnimationEnd after a cancel as well, so this flag suppresses the
                // end callbacks.
                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (canceled) return
                    // Hiding to 0 fires no onShown and relies on onEnd instead.
                    if (target > 0) onShown?.invoke()
                    onEnd?.invoke()
                }
            })
            start()
        }
    }

    /** 单一真相源：所有 visibleHeight 改变都应统一经过这里。 */
    private fun applyVisible(height: Int) {
        visibleHeight = height
        // Before the first measure this falls back to targetHeight. For example, a target of 800
        // with 300 visible gives translationY 500.
        val hh = measuredHeight.takeIf { it > 0 } ?: targetHeight
        translationY = (hh - height).toFloat()
        onVisibleHeightChanged?.invoke(height)
    }
}
