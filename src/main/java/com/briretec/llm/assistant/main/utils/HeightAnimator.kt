/*
 * Animates one View's height by writing interpolated values into layoutParams.height and
 * requesting a layout on each frame. animateFromTo sets a start height and posts to the view, then
 * hands off to animateTo, and every collapse and expand helper routes through those two. animateTo
 * cancels any running animator, turns a WRAP_CONTENT target into pixels by measuring, and then
 * either finishes at once or starts a new animator. The animator listeners keep currentAnimator,
 * isAnimating and currentHeight in step.
 */
package com.briretec.llm.assistant.main.utils

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

/**
 * 入参 View 的高度动画工具，支持从任意高度过渡到目标高度，完成后自动同步 layoutParams.height。
 *
 * @param view 要做高度动画的 View，动画期间会被设为 [View.VISIBLE] 并占位。
 */
class HeightAnimator(private val view: View) {

    /** 当前动画中的 ValueAnimator，用于取消；非动画状态时为 null。 */
    private var currentAnimator: ValueAnimator? = null

    /** 当前是否有高度动画在执行。 */
    var isAnimating: Boolean = false
        private set

    /** 当前高度值（像素），动画过程中实时更新。 */
    var currentHeight: Int = 0
        private set

    /**
     * 从指定高度过渡到目标高度。会先将 [view] 的 layoutParams.height 设为 `fromHeightPx` 并 setVisibility(VISIBLE)，
     * 然后下一帧执行与 [animateTo] 相同的动画。
     *
     * @param fromHeightPx 起始高度（像素）；填 0 可实现「从 0 展开」。
     * @param targetHeightPx 目标高度（像素）；[ViewGroup.LayoutParams.WRAP_CONTENT] 表示过渡到自适应高度。
     * @param duration 动画时长（毫秒），默认 300。
     * @param interpolator 插值器，默认 [DecelerateInterpolator]。
     * @param onEnd 动画结束（或被取消）时回调，在主线程执行。
     */
    fun animateFromTo(
        fromHeightPx: Int,
        targetHeightPx: Int,
        duration: Long = 300L,
        interpolator: TimeInterpolator = DecelerateInterpolator(),
        onEnd: (() -> Unit)? = null,
    ) {
        // Without layout params there is nothing to size, so the call returns and onEnd is never
        // invoked.
        val params = view.layoutParams ?: return
        params.height = fromHeightPx
        view.visibility = View.VISIBLE
        view.requestLayout()
        // Posting waits until the layout pass that applies fromHeightPx has run, because animateTo
        // reads view.height, which reflects only the last completed layout; e.g. expandFromZero
        // sets 0 here, so animateTo starts from 0.
        view.post {
            animateTo(targetHeightPx, duration, interpolator, onEnd)
        }
    }

    /**
     * 从当前高度（ [View.getHeight] ）过渡到目标高度。目标为 [ViewGroup.LayoutParams.WRAP_CONTENT] 时会先测量得到实际像素高度再做动画，
     * 结束后将 `layoutParams.height` 设回 WRAP_CONTENT，保证布局仍为自适应。
     *
     * @param targetHeightPx 目标高度（像素）；WRAP_CONTENT 表示过渡到自适应高度。
     * @param duration 动画时长（毫秒），默认 300。
     * @param interpolator 插值器，默认 [DecelerateInterpolator]。
     * @param onEnd 动画结束（或被取消）时回调，在主线程执行。
     */
    fun animateTo(
        targetHeightPx: Int,
        duration: Long = 300,
        interpolator: TimeInterpolator = DecelerateInterpolator(),
        onEnd: (() -> Unit)? = null,
    ) {
        // Cancelling first makes a running animator fire its listeners, snapping params to its old
        // target, before this call reads the height.
        cancelCurrentAnimation()
        val params = view.layoutParams ?: return
        // view.height comes from the last layout pass, so it is the size now on screen even if the
        // cancellation above just changed params.
        val currentPx = view.height
        // A negative height skips animation: the target is applied directly and onEnd runs at
        // once.
        if (currentPx < 0) {
            params.height = targetHeightPx
            view.requestLayout()
            onEnd?.invoke()
            return
        }
        val actualTargetPx: Int
        if (targetHeightPx == ViewGroup.LayoutParams.WRAP_CONTENT) {
            val originalH = params.height
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // A fixed current width with an unspecified height gives the content's natural height,
            // e.g. 360 px; params are restored afterwards because only measuredHeight is needed.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            actualTargetPx = view.measuredHeight
            params.height = originalH
            view.requestLayout()
        } else {
            actualTargetPx = targetHeightPx
        }
        // When the view is already at the target nothing animates, but a WRAP_CONTENT target still
        // resets params to WRAP_CONTENT so the view keeps sizing to its content.
        if (actualTargetPx == currentPx) {
            if (targetHeightPx == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.requestLayout()
            }
            onEnd?.invoke()
            return
        }
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        isAnimating = true
        this.currentHeight = currentPx
        val endPx = actualTargetPx
        val animator = ValueAnimator.ofInt(currentPx, endPx)
        animator.duration = duration
        animator.interpolator = interpolator
        // Each frame writes the interpolated pixels into currentHeight and params.height, and the
        // requested layout is what actually resizes the view.
        animator.addUpdateListener { va ->
            val px = va.animatedValue as Int
            this.currentHeight = px
            params.height = px
            view.requestLayout()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // A WRAP_CONTENT target ends as WRAP_CONTENT rather than the measured pixels, so
                // later content changes still resize the view; a fixed target keeps endPx.
                params.height = if (targetHeightPx == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    endPx
                }
                view.requestLayout()
                this@HeightAnimator.currentHeight = endPx
                isAnimating = false
                currentAnimator = null
                onEnd?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {
                // On cancel the view jumps straight to the target height; Android then also calls
                // onAnimationEnd, which runs onEnd.
                params.height = if (targetHeightPx == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    endPx
                }
                view.requestLayout()
                isAnimating = false
                currentAnimator = null
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        currentAnimator = animator
        animator.start()
    }

    /**
     * 取消当前正在执行的高度动画，并将 [isAnimating] 置 false。
     */
    fun cancel() {
        cancelCurrentAnimation()
    }

    /**
     * Resets the reference and the flag even when no animator exists, so repeated calls have no
     * further effect.
     */
    private fun cancelCurrentAnimation() {
        currentAnimator?.cancel()
        currentAnimator = null
        isAnimating = false
    }

    /**
     * 收缩到目标高度（同 [animateTo]）。
     *
     * @param targetHeightPx 目标高度（像素）；0 表示收缩到不可见。
     * @param duration 动画时长（毫秒），默认 300。
     * @param interpolator 插值器，默认 [DecelerateInterpolator]。
     * @param onEnd 动画结束（或被取消）时回调，在主线程执行。
     */
    fun collapseTo(
        targetHeightPx: Int,
        duration: Long = 300,
        interpolator: TimeInterpolator = DecelerateInterpolator(),
        onEnd: (() -> Unit)? = null,
    ) = animateTo(targetHeightPx, duration, interpolator, onEnd)

    /**
     * 收缩到 0 高度（折叠不可见）。等价于 [animateTo] 传入 0。
     *
     * @param duration 动画时长（毫秒），默认 300。
     * @param interpolator 插值器，默认 [DecelerateInterpolator]。
     * @param onEnd 动画结束（或被取消）时回调，在主线程执行。
     */
    fun collapseToZero(
        duration: Long = 300,
        interpolator: TimeInterpolator = DecelerateInterpolator(),
        onEnd: (() -> Unit)? = null,
    ) = animateTo(0, duration, interpolator, onEnd)

    /**
     * 从 0 高度展开到 wrap_content。等价于 [animateFromTo] 传入 (0, WRAP_CONTENT)。
     *
     * @param duration 动画时长（毫秒），默认 300。
     * @param interpolator 插值器，默认 [DecelerateInterpolator]。
     * @param onEnd 动画结束（或被取消）时回调，在主线程执行。
     */
    fun expandFromZero(
        duration: Long = 300,
        interpolator: TimeInterpolator = DecelerateInterpolator(),
        onEnd: (() -> Unit)? = null,
    ) = animateFromTo(
        fromHeightPx = 0,
        targetHeightPx = ViewGroup.LayoutParams.WRAP_CONTENT,
        duration = duration,
        interpolator = interpolator,
        onEnd = onEnd,
    )

    /**
     * 展开到自适应高度（wrap_content）。等价于 [animateTo] 传入 WRAP_CONTENT。
     *
     * @param duration 动画时长（毫秒），默认 300。
     * @param interpolator 插值器，默认 [DecelerateInterpolator]。
     * @param onEnd 动画结束（或被取消）时回调，在主线程执行。
     */
    fun expandToWrapContent(
        duration: Long = 300,
        interpolator: TimeInterpolator = DecelerateInterpolator(),
        onEnd: (() -> Unit)? = null,
    ) = animateTo(ViewGroup.LayoutParams.WRAP_CONTENT, duration, interpolator, onEnd)
}
