/*
 * A vertical bottom panel that slides between a collapsed and an expanded top margin by drag,
 * fling or animation, growing a title bar as it rises. onInterceptTouchEvent decides whether a
 * gesture belongs to the panel or to a child list, and onTouchEvent then moves the top margin
 * through updatePosition. On release, expand or collapse runs animateTopTo, whose frames repeat
 * the same margin, height and title-bar math. collapsedTop comes from updateCollapsedPosition and
 * expandedTop is set by the caller. Both bound every drag, fraction and title-bar size, and
 * listeners learn of each change through the callback properties.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.utils.PermissionUtils
import kotlin.math.abs

/**
 * 通用可拖拽面板，支持拖拽手势和平滑动画。
 *
 * - collapsed：顶部位于 collapsedTop
 * - expanded：顶部位于 expandedTop，占满父布局剩余高度（titleBar + 内容区）
 * - titleBar 覆盖面板顶部区域，包含关闭按钮和标题，高度随面板一起增长
 */
class DraggablePanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** 顶部标题栏容器 */
    private val titleBar = FrameLayout(context)

    /** 面板展开时的 topMargin */
    var expandedTop: Int = 0

    /** 关闭按钮点击事件 */
    var onCloseClick: (() -> Unit)? = null

    /** 面板即将改变展开状态时触发（动画开始前），参数：目标展开状态 */
    var onPreExpandStateChanged: ((isExpanding: Boolean) -> Unit)? = null

    /** 面板展开/收起状态改变时回调（动画结束后） */
    var onExpandStateChanged: ((isExpanded: Boolean) -> Unit)? = null

    /** 面板位置变化比例 0=展开 1=收起 */
    var onDragFraction: ((fraction: Float) -> Unit)? = null

    /** 面板顶部位置变化回调，参数：top, expandedTop, collapsedTop */
    var onPanelTopChanged: ((top: Int, expandedTop: Int, collapsedTop: Int) -> Unit)? = null

    /** titleBar 高度变化回调 */
    var onTitleBarHeightChanged: ((height: Int) -> Unit)? = null

    /**
     * Flipped at the start of expand and collapse, before any animation runs, so it reports the
     * target state rather than the state currently on screen.
     */
    var isExpanded = false
        private set
    /**
     * Stays 0 until updateCollapsedPosition is called. Drags are clamped to 0..collapsedTop, so it
     * must be set before gestures can move the panel.
     */
    private var collapsedTop = 0

    // Touch handling
    private var touchStartY = 0f
    /**
     * Screen coordinates are used because the panel moves under the finger while dragging, and a
     * view-local y would drift as the topMargin changes.
     */
    private var touchStartRawY = 0f
    private var touchStartTopMargin = 0
    private var isDragging = false
    private var velocityTracker: VelocityTracker? = null

    private val viewConfig = ViewConfiguration.get(context)
    private val touchSlop = viewConfig.scaledTouchSlop
    /**
     * Release distance in pixels past which a slow drag picks a state by its direction.
     */
    private val dragThreshold = dp2px(40)
    /**
     * Compared against velocities computed with units of 1000, that is, pixels per second.
     */
    private val flingVelocityThreshold = viewConfig.scaledMinimumFlingVelocity

    // 动画
    private var animator: ValueAnimator? = null
    /**
     * True from expand or collapse until the animation's end callback runs. It stops
     * updateCollapsedPosition from moving the panel and stops ACTION_CANCEL from starting a second
     * collapse.
     */
    private var isAnimating = false

    // titleBar 高度相关
    private val titleBarMiniHeight = dp2px(9)

    init {
        orientation = VERTICAL
        val radius = context.resources.getDimensionPixelSize(R.dimen.ah_aic_corner_radius_float).toFloat()
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.token_bg))
            // The radii come in pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the two top corners are rounded.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }

        // 关闭按钮放入 titleBar，初始 visibility = INVISIBLE
        val closeIcon = IconFont(context).apply {
            text = context.getString(R.string.ah_aic_iconfont_close)
            setTextColor(ContextCompat.getColor(context, R.color.token_text_primary))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            gravity = Gravity.CENTER
            setOnClickListener { onCloseClick?.invoke() }
            // Both title-bar children start hidden and are only shown by applyTitleBarHeight once
            // the bar passes 70% of its full height.
            visibility = View.INVISIBLE
        }
        titleBar.addView(closeIcon, FrameLayout.LayoutParams(dp2px(36), dp2px(36)).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        })

        val titleText = android.widget.TextView(context).apply {
            text = "全部照片"
            setTextColor(ContextCompat.getColor(context, R.color.token_text_primary))
            textSize = 15f
            gravity = Gravity.CENTER
            visibility = View.INVISIBLE
        }
        titleBar.addView(titleText, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        })

        // The bar starts at its minimum height. updatePosition and the animator resize it as the
        // top moves.
        addView(titleBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            titleBarMiniHeight
        ))
    }

    /**
     * 根据收起状态的 topMargin 更新位置
     */
    fun updateCollapsedPosition(top: Int) {
        collapsedTop = top
        // The new value is always stored, but the panel only jumps to it when it is resting
        // collapsed, so a layout change cannot snap a panel that is mid-gesture or mid-animation.
        if (!isExpanded && !isDragging && !isAnimating) {
            updatePosition(top)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartRawY = ev.rawY
                touchStartY = ev.y
                // The margin is captured here because a drag stolen from a child never delivers
                // ACTION_DOWN to onTouchEvent, which then relies on these starting values.
                touchStartTopMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                initVelocityTracker()
                velocityTracker?.addMovement(ev)
                // 不消费 DOWN，允许子 View 正常处理点击
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(ev)
                val deltaY = ev.rawY - touchStartRawY
                // Movement inside the touch slop is left to children, so taps and small jitters
                // still reach them.
                if (abs(deltaY) > touchSlop) {
                    if (isExpanded) {
                        // 展开状态：在顶部拖拽条区域内可直接拖动面板
                        val dragZoneHeight = dp2px(20)
                        // touchStartY is local to the panel, so only presses within 20dp of the
                        // panel's top edge count as the grab zone.
                        if (touchStartY < dragZoneHeight) {
                            isDragging = true
                            return true
                        }
                        // 向下拖拽时，检查 RecyclerView 是否在顶部
                        if (deltaY > 0) {
                            val scrollable = findScrollableChild()
                            // canScrollVertically(-1) being false means the list is already at its
                            // top. With no RecyclerView at all, any downward drag moves the panel.
                            if (scrollable == null || !scrollable.canScrollVertically(-1)) {
                                // 列表已到顶部，拖动面板
                                isDragging = true
                                return true
                            }
                        }
                        // 其余情况交给列表自己处理
                        return false
                    }
                    // While collapsed, any movement past the slop in either direction is taken as
                    // a panel drag.
                    isDragging = true
                    return true
                }
                return super.onInterceptTouchEvent(ev)
            }

            MotionEvent.ACTION_UP -> {
                velocityTracker?.addMovement(ev)
                velocityTracker?.computeCurrentVelocity(1000)
                val yVelocity = velocityTracker?.yVelocity ?: 0f
                // Returning true on UP intercepts the gesture, so the child receives ACTION_CANCEL
                // instead and a quick fling does not also count as a click.
                if (!isDragging) {
                    // 未拖动时，快速滑动也可展开/收起面板
                    if (yVelocity < -flingVelocityThreshold) {
                        recycleVelocityTracker()
                        isDragging = false
                        expand()
                        return true
                    }
                    if (yVelocity > flingVelocityThreshold) {
                        recycleVelocityTracker()
                        isDragging = false
                        collapse()
                        return true
                    }
                }
                recycleVelocityTracker()
                isDragging = false
                return super.onInterceptTouchEvent(ev)
            }

            MotionEvent.ACTION_CANCEL -> {
                recycleVelocityTracker()
                isDragging = false
                return super.onInterceptTouchEvent(ev)
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without read-storage permission, every event is consumed and the panel never moves. Only
        // isDragging is reset at the end of the gesture.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                isDragging = false
            }
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancelling still runs the animator's end listener, so isAnimating clears and
                // onExpandStateChanged fires for the interrupted target before the drag takes
                // over.
                animator?.cancel()
                // 拖拽时立即显示 titleBar
                titleBar.alpha = 1f
                touchStartRawY = event.rawY
                touchStartTopMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                initVelocityTracker()
                velocityTracker?.addMovement(event)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                val deltaY = event.rawY - touchStartRawY
                // Example: a press at margin 1000 followed by a move of -300px gives newTop 700.
                val newTop = (touchStartTopMargin + deltaY).toInt()
                // updatePosition clamps again to expandedTop..parent height, so the effective
                // range is expandedTop..collapsedTop.
                val clampedTop = newTop.coerceIn(0, collapsedTop)
                updatePosition(clampedTop)
            }

            MotionEvent.ACTION_UP -> {
                velocityTracker?.addMovement(event)
                velocityTracker?.computeCurrentVelocity(1000)
                val yVelocity = velocityTracker?.yVelocity ?: 0f
                val deltaY = event.rawY - touchStartRawY

                // Velocity is checked first, then distance, and otherwise the panel snaps back.
                // For example, a slow drag of -60dp passes the -40dp threshold and expands, while
                // -20dp returns to the current state.
                when {
                    yVelocity < -flingVelocityThreshold -> expand()
                    yVelocity > flingVelocityThreshold -> collapse()
                    deltaY < -dragThreshold -> expand()
                    deltaY > dragThreshold -> collapse()
                    else -> if (isExpanded) expand() else collapse()
                }
                recycleVelocityTracker()
                isDragging = false
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                // An animation already running is left alone, and any other cancelled drag returns
                // the panel to collapsed.
                if (!isAnimating) collapse()
                recycleVelocityTracker()
                isDragging = false
                return true
            }
        }
        return true
    }

    /**
     * 查找面板内的可滚动子 View（如 RecyclerView）
     */
    private fun findScrollableChild(): View? {
        return findScrollableChildIn(this)
    }

    /**
     * 递归查找可滚动的 View
     */
    private fun findScrollableChildIn(parent: ViewGroup): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Only RecyclerView counts as scrollable. The search is depth-first in child order and
            // the first match wins.
            if (child is RecyclerView) return child
            if (child is ViewGroup) {
                val found = findScrollableChildIn(child)
                if (found != null) return found
            }
        }
        return null
    }

    /**
     * Both flags are set before the pre-callback, so listeners of onPreExpandStateChanged already
     * see isExpanded at its target value.
     */
    fun expand() {
        isExpanded = true
        isAnimating = true
        onPreExpandStateChanged?.invoke(true)
        animateTopTo(expandedTop) {
            isAnimating = false
            onExpandStateChanged?.invoke(true)
        }
    }

    fun collapse() {
        isExpanded = false
        isAnimating = true
        onPreExpandStateChanged?.invoke(false)
        animateTopTo(collapsedTop) {
            onExpandStateChanged?.invoke(false)
            isAnimating = false
        }
    }

    private fun updatePosition(newTop: Int) {
        // Ensures the margin is at least expandedTop and at most the parent's height. Without
        // MarginLayoutParams, nothing changes and no callback fires.
        val clampedTop = newTop.coerceIn(expandedTop, getParentHeight())
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = clampedTop

        val totalTitleBarHeight = calcTitleBarHeight(clampedTop)
        val parentHeight = getParentHeight()
        // The panel extends past the parent's bottom by the title bar height. For example, a
        // parent of 2000, a top of 850 and a bar of 75 give a height of 1225.
        params.height = (parentHeight - clampedTop + totalTitleBarHeight).coerceAtLeast(0)
        layoutParams = params

        applyTitleBarHeight(totalTitleBarHeight)
        notifyDragFraction(clampedTop)
    }

    private fun animateTopTo(targetTop: Int, onEnd: () -> Unit) {
        // Listeners are removed before cancelling so that the replaced animation's onEnd cannot
        // clear isAnimating or report a state that is no longer the target.
        animator?.removeAllListeners()
        animator?.cancel()
        val startTop = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // The parent height is sampled once, and every frame reuses it.
        val parentHeight = getParentHeight()

        animator = ValueAnimator.ofInt(startTop, targetTop).apply {
            duration = ANIM_DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener { va ->
                val newTop = va.animatedValue as Int
                val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return@addUpdateListener
                lp.topMargin = newTop

                val titleBarHeight = calcTitleBarHeight(newTop)
                lp.height = (parentHeight - newTop + titleBarHeight)
                layoutParams = lp

                applyTitleBarHeight(titleBarHeight)
                notifyDragFraction(newTop)
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) { onEnd() }
                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
            start()
        }
    }

    /**
     * 计算 titleBar 高度
     */
    private fun calcTitleBarHeight(currentTop: Int): Int {
        val fullHeight = dp2px(50)
        val range = collapsedTop
        // The bar reaches full height over at most twice its full size of travel. With a full
        // height of 150, collapsedTop 1000 and expandedTop 100, the divisor is min(300, 900) =
        // 300, so a top of 850 gives 0.5 and a height of 75, and any top of 700 or less gives 150.
        val progress = if (range > expandedTop) {
            (range - currentTop).toFloat() / minOf(fullHeight * 2, range - expandedTop)
        } else {
            0f
        }
        // The result is held between the minimum and full heights, so a top at or below the
        // collapsed position still leaves a thin bar.
        return (fullHeight * progress).toInt().coerceIn(titleBarMiniHeight, fullHeight)
    }

    private fun applyTitleBarHeight(titleBarHeight: Int) {
        titleBar.layoutParams?.let { tlp ->
            if (tlp.height != titleBarHeight) {
                tlp.height = titleBarHeight
                titleBar.layoutParams = tlp
            }
        }
        onTitleBarHeightChanged?.invoke(titleBarHeight)
        // titleBar 高度不超过最小高度时隐藏
        titleBar.alpha = if (titleBarHeight <= titleBarMiniHeight) 0f else 1f
        // With a full height of 150, the close icon and title appear only above 105px. Visibility
        // is reapplied on every call, even when the height is unchanged.
        val childVisible = titleBarHeight > (dp2px(50) * 0.7).toInt()
        val visibility = if (childVisible) View.VISIBLE else View.INVISIBLE
        for (i in 0 until titleBar.childCount) {
            titleBar.getChildAt(i).visibility = visibility
        }
    }

    private fun notifyDragFraction(currentTop: Int) {
        val range = collapsedTop - expandedTop
        if (range > 0) {
            // Example: expandedTop 100, collapsedTop 1000 and a top of 550 give a fraction of 0.5.
            // When the range is 0 or negative, only onPanelTopChanged fires.
            val fraction = (currentTop - expandedTop).toFloat() / range
            onDragFraction?.invoke(fraction.coerceIn(0f, 1f))
        }
        onPanelTopChanged?.invoke(currentTop, expandedTop, collapsedTop)
    }

    private fun initVelocityTracker() {
        if (velocityTracker == null) {
            // The tracker is reused between gestures when one is already held, and cleared instead
            // of being obtained again.
            velocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker?.clear()
        }
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun getParentHeight(): Int {
        var height = (parent as? ViewGroup)?.height ?: 0
        // 父布局尚无高度时取上一层的高度
        if (height <= 0) {
            // This fallback expects the grandparent to exist and to be a View.
            height = (parent.parent as View).height
        }
        return height
    }

    override fun onDetachedFromWindow() {
        // Stops pending frames from writing layout params after detach and releases the tracker
        // back to its pool.
        animator?.cancel()
        recycleVelocityTracker()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val ANIM_DURATION = 260L
    }
}
