/*
 * Caps how far this vertical NestedScrollView can scroll at a configurable offset, maxScrollY, so
 * a nested scrolling child receives whatever part of a drag is left over. Every scroll path
 * applies the cap: scrollBy and scrollTo clamp their target, onNestedPreScroll consumes a child's
 * drag only up to the cap, fling and overScrollBy stop there, and onScrollChanged pulls the offset
 * back if it ends past the cap. A maxScrollY of 0 or less turns the cap off and leaves only the
 * lower bound of 0. isScrollEnabled gates every path, and fixedHeader records whether the offset
 * sits at the cap.
 */
package com.briretec.llm.assistant.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.core.view.NestedScrollingParent2
import androidx.core.widget.NestedScrollView

import kotlin.math.abs

class CoordinatorScrollviewNew : NestedScrollView, NestedScrollingParent2 {
    /**
     * A null context throws a NullPointerException here because of the !! assertion.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    /**
     * Values of 0 or less mean no upper cap.
     */
    private var maxScrollY: Int = 0
    /**
     * Set only on ACTION_DOWN, so each MOVE delta is measured from the down point, not from the
     * previous move.
     */
    private var lastY: Float = 0f
    private var isScrollEnabled: Boolean = true
    private var fixedHeader = false

    @SuppressLint("RestrictedApi")
    override fun computeVerticalScrollRange(): Int {
        val range = super.computeVerticalScrollRange()
        // Example: height 800, maxScrollY 300 and a super range of 2000 give 1100, so the
        // scrollbar covers only the reachable part.
        return if (maxScrollY > 0) (height + maxScrollY).coerceAtMost(range) else range
    }

    override fun fling(velocityY: Int) {
        if (!isScrollEnabled) return

        if (maxScrollY > 0) {
            val currentScrollY = scrollY
            val canScrollUp = currentScrollY > 0
            val canScrollDown = currentScrollY < maxScrollY

            // A negative velocity heads toward the top and is dropped at offset 0. A positive one
            // is dropped at the cap.
            if (velocityY < 0 && !canScrollUp) return
            if (velocityY > 0 && !canScrollDown) return
        }

        super.fling(velocityY)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While disabled, a drag that moves more than touchSlop from the down point is taken from
        // the children. onTouchEvent then returns false, so nothing scrolls.
        if (!isScrollEnabled) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastY = ev.y
                    return false
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = ev.y - lastY
                    return abs(deltaY) > touchSlop
                }
            }
            return false
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // A positive value means the finger moved up. Pushing past the cap, or pulling
                // down at the top, is not intercepted, so the child keeps the gesture.
                val deltaY = lastY - ev.y
                if ((deltaY > 0 && maxScrollY > 0 && scrollY >= maxScrollY) ||
                    (deltaY < 0 && scrollY <= 0)) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (!isScrollEnabled) return
        var dyUsed = dy
        // Example: scrollY 250, cap 300, dy 80 gives dyUsed 50. consumed[1] reports 50 and the
        // child gets the other 30. With no cap this branch never runs.
        if (dyUsed > 0 && scrollY < maxScrollY) {
            if (scrollY + dyUsed > maxScrollY) {
                dyUsed = maxScrollY - scrollY
            }
            scrollBy(0, dyUsed)
            consumed[1] = dyUsed

            if (scrollY >= maxScrollY) {
                fixedHeader = true
            }
        } else if (dyUsed < 0 && scrollY > 0) {
            if (scrollY + dyUsed < 0) {
                dyUsed = -scrollY
            }
            scrollBy(0, dyUsed)
            consumed[1] = dyUsed

            if(fixedHeader && scrollY < maxScrollY){
                fixedHeader = false;
            }
        }
    }

    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (maxScrollY > 0 && t > maxScrollY) {
            // The correction is posted, so it runs after this callback returns. scrollTo then
            // clamps the offset to the cap.
            post { scrollTo(l, maxScrollY) }
        }

        if(maxScrollY > 0) fixedHeader = (t >= maxScrollY)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Accepts nested scrolls on any axis whenever scrolling is enabled.
        return isScrollEnabled
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollEnabled) super.onTouchEvent(ev) else false
    }

    public override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int,
        scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int,
        maxOverScrollY: Int, isTouchEvent: Boolean
    ): Boolean {
        return super.overScrollBy(
            deltaX, deltaY, scrollX, scrollY, scrollRangeX,
            if (maxScrollY > 0) maxScrollY.coerceAtMost(scrollRangeY) else scrollRangeY,
            maxOverScrollX, maxOverScrollY, isTouchEvent
        )
    }

    override fun scrollBy(x: Int, y: Int) {
        var dy = y
        // Computed before the enabled check, but ignored when scrolling is disabled.
        val targetScrollY = scrollY + dy

        if (!isScrollEnabled) {
            dy = 0
        } else if (maxScrollY > 0) {
            when {
                targetScrollY < 0 -> dy = -scrollY
                targetScrollY > maxScrollY -> dy = maxScrollY - scrollY
            }
        } else if (targetScrollY < 0) {
            dy = -scrollY
        }

        super.scrollBy(x, dy)
        if (scrollY >= maxScrollY && maxScrollY > 0) {
            fixedHeader = true
        } else if (scrollY < maxScrollY) {
            fixedHeader = false
        }
    }

    override fun scrollTo(x: Int, y: Int) {
        val validY = when {
            // While disabled, the current offset is kept, so the call moves nothing.
            !isScrollEnabled -> scrollY
            maxScrollY > 0 -> y.coerceIn(0, maxScrollY)
            else -> y.coerceAtLeast(0)
        }
        super.scrollTo(x, validY)
        if (validY >= maxScrollY && maxScrollY > 0) {
            fixedHeader = true
        } else if (validY < maxScrollY) {
            fixedHeader = false
        }
    }

    /**
     * The current offset is left alone. The new cap applies on the next scroll call.
     */
    fun setMaxScrollY(maxScrollY: Int) {
        this.maxScrollY = maxScrollY
    }


    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
        // Enabling again does not recompute fixedHeader. The next scroll sets it.
        if (!enabled) {
            fixedHeader = false
        }
    }
}
