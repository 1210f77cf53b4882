/*
 * A NestedScrollView that, as a nested-scroll parent, scrolls itself within 0..maxScrollY before
 * its child does and reports that amount as consumed. Upward drags (dy > 0) move it toward
 * maxScrollY and downward drags move it back toward 0. Calling setScrollEnabled(false) turns off
 * its own touch handling, refuses nested scrolls and ignores pre-scroll. maxScrollY starts at 0,
 * so nothing is taken upward until setMaxScrollY is called.
 */
package com.briretec.llm.assistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.NestedScrollingParent2
import androidx.core.widget.NestedScrollView

class CoordinatorScrollview : NestedScrollView, NestedScrollingParent2 {

    /**
     * The !! throws a NullPointerException if the context is null.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    // 最大滑动距离
    private var maxScrollY = 0
    private var fixedHeader = false
    private var isScrollEnabled: Boolean = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * 在嵌套滚动之前收到通知。子元素在实际滚动前会调用层级树上每个父级的此方法。当滚动距离大于零时，回调此方法，判断是否固定滚动。
     * @param target 发起请求的子view
     * @param dx 水平方向移动的距离
     * @param dy 垂直方向移动的距离
     * @param consumed 开放的消耗数组，交付时标注父类消耗的数据
     * @param type 嵌套滚动的类型
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // 如果当前子类不应该响应滚动，则直接返回
        if (!isScrollEnabled) {
            return
        }
        if (dy > 0 && scrollY < maxScrollY) {
            //先顶部固定位置
            var newDelta: Int = dy;
            // The step is clamped at maxScrollY: with scrollY 80, max 100 and dy 30, newDelta is
            // 20.
            if (scrollY + dy > maxScrollY) {
                newDelta = maxScrollY - scrollY
            }
            scrollBy(0, newDelta)
            // Reporting 20 of a dy of 30 leaves the child to scroll the remaining 10.
            consumed[1] = newDelta

            // 上滑时，如果已经到达 maxScrollY，则顶部高度固定
            if (scrollY >= maxScrollY) {
                fixedHeader = true
            }
        } else if (dy < 0 && scrollY > 0) {
            // Downward drags move this view back toward 0 before the child scrolls its own
            // content.
            var newDelta: Int = dy
            // For example, with scrollY 15 and dy -40, newDelta is -15, so the view stops at 0.
            if (scrollY + dy < 0) {
                // 不超过顶部
                newDelta = -scrollY
            }

            scrollBy(0, newDelta)
            consumed[1] = newDelta

            // 下滑时，解除顶部固定
            if (fixedHeader && scrollY < maxScrollY) {
                fixedHeader = false
            }
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Returning false means no nested-scroll callbacks come for this gesture.
        return isScrollEnabled
    }

    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
        if (!enabled) {
            // 禁用滚动时，解除顶部固定
            fixedHeader = false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * 设置最大滑动距离
     */
    fun setMaxScrollY(maxScrollY: Int) {
        // The value is not clamped and nothing is redrawn; it takes effect on the next pre-scroll.
        this.maxScrollY = maxScrollY
    }


}
