/*
 * Scrolls a RecyclerView that uses a LinearLayoutManager to its bottom, its top or a given
 * position, either by jumping or by running a LinearSmoothScroller whose speed is set in
 * milliseconds per inch. Each public method returns without effect when the layout manager is not
 * a LinearLayoutManager or the list is empty. The bottom and top methods also return when the list
 * already rests at that edge. The instant jump to the bottom works in two phases:
 * scrollToPosition, then a posted correction that runs after layout. The object keeps no state of
 * its own.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 智能滚动助手
 * 利用 RecyclerView 标准 API 实现快速平滑滚动
 */
object SmartScrollHelper {
    
    private const val DEFAULT_SCROLL_DURATION_MS = 333f
    
    /**
     * 创建快速平滑滚动器
     * @param context 上下文
     * @param millisPerInch 每英寸滚动耗时（毫秒）
     * @param snapPreference 滚动对齐方式
     * @return LinearSmoothScroller 实例
     */
    private fun createFastScroller(
        context: Context,
        millisPerInch: Float = 5f,
        snapPreference: Int = LinearSmoothScroller.SNAP_TO_END
    ): LinearSmoothScroller {
        // A new scroller is built for each call, because the target position is set on it and a
        // smooth scroller is used for one scroll only.
        return object : LinearSmoothScroller(context) {
            /**
             * The result is milliseconds per pixel. For example, 5 ms per inch at 440 dpi gives
             * about 0.0114 ms per pixel, so a 1000 px scroll takes about 11 ms.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // 控制滚动速度：值越小滚动越快
                return millisPerInch / displayMetrics.densityDpi
            }
            
            /**
             * The snap preference decides which edge of the target item lines up with the list:
             * end, start, or only as far as needed to make the item visible.
             */
            override fun getVerticalSnapPreference(): Int = snapPreference
        }
    }
    
    /**
     * 检查是否已经在底部
     */
    private fun isAtBottom(recyclerView: RecyclerView, layoutManager: LinearLayoutManager): Boolean {
        val itemCount = layoutManager.itemCount
        // An empty list counts as being at the bottom, so callers start no scroll.
        if (itemCount == 0) return true
        
        val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        if (lastVisiblePosition == itemCount - 1) return true
        
        // This fallback covers a last item taller than the viewport. Such an item is never
        // completely visible, yet the list may have no room left to scroll down.
        return !recyclerView.canScrollVertically(1)
    }
    
    /**
     * 检查是否已经在顶部
     */
    private fun isAtTop(recyclerView: RecyclerView, layoutManager: LinearLayoutManager): Boolean {
        if (layoutManager.itemCount == 0) return true
        
        val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (firstVisiblePosition == 0) return true
        
        return !recyclerView.canScrollVertically(-1)
    }
    
    /**
     * 瞬间滚动到底部（无动画），确保最后一个 item 完全可见
     * 使用 View Holder 布局计算确保精确定位
     */
    private fun scrollToBottomInstantly(
        recyclerView: RecyclerView,
        layoutManager: LinearLayoutManager,
        lastPosition: Int
    ) {
        // 先滚动到目标位置
        recyclerView.scrollToPosition(lastPosition)
        
        // 使用 post 确保布局完成后再进行精确定位
        recyclerView.post {
            val lastView = layoutManager.findViewByPosition(lastPosition)
            if (lastView != null) {
                // This is the lowest visible y inside the padding. For example, a height of 1000
                // with a bottom padding of 20 gives 980. A last item whose bottom is at 1100 then
                // overflows by 120 px, and the list scrolls by that amount.
                val rvHeight = recyclerView.height - recyclerView.paddingBottom
                val overflow = lastView.bottom - rvHeight
                // When the item already fits, the overflow is zero or less and no extra scroll is
                // made.
                if (overflow > 0) {
                    recyclerView.scrollBy(0, overflow)
                }
            } else if (lastPosition < layoutManager.itemCount && recyclerView.isShown) {
                // View Holder 尚未创建，再次 post 等待布局完成
                recyclerView.post {
                    // Re-runs the whole routine, including scrollToPosition, on a later frame, and
                    // keeps doing so until the view is laid out, the position is gone or the list is hidden.
                    scrollToBottomInstantly(recyclerView, layoutManager, lastPosition)
                }
            }
        }
    }
    
    /**
     * 平滑滚动到底部
     * @param recyclerView RecyclerView 实例
     * @param smooth 是否平滑滚动
     * @param millisPerInch 每英寸滚动耗时（毫秒）
     */
    fun smartScrollToBottom(
        recyclerView: RecyclerView,
        smooth: Boolean = true,
        millisPerInch: Float = 5f
    ) {
        // Any other layout manager is ignored without an error.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) return
        val lastPosition = itemCount - 1
        
        // This check avoids starting an animation that would have no distance to cover.
        if (isAtBottom(recyclerView, layoutManager)) return
        
        if (!smooth) {
            scrollToBottomInstantly(recyclerView, layoutManager, lastPosition)
            return
        }
        
        // 使用 RecyclerView 平滑滚动
        val scroller = createFastScroller(
            recyclerView.context,
            millisPerInch,
            LinearSmoothScroller.SNAP_TO_END
        ).apply {
            targetPosition = lastPosition
        }
        layoutManager.startSmoothScroll(scroller)
    }
    
    /**
     * 滚动到指定位置
     */
    fun smartScrollToPosition(
        recyclerView: RecyclerView,
        targetPosition: Int,
        offset: Int = 0,
        millisPerInch: Float = 5f
    ) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        
        val itemCount = layoutManager.itemCount
        // This range check also rejects every position when the list is empty.
        if (targetPosition < 0 || targetPosition >= itemCount) return
        
        // A nonzero offset jumps without animation, placing the item that many pixels from the
        // start edge. The millisPerInch value is not used on this path.
        if (offset != 0) {
            layoutManager.scrollToPositionWithOffset(targetPosition, offset)
        } else {
            val scroller = createFastScroller(
                recyclerView.context,
                millisPerInch,
                LinearSmoothScroller.SNAP_TO_ANY
            ).apply {
                this.targetPosition = targetPosition
            }
            layoutManager.startSmoothScroll(scroller)
        }
    }
    
    /**
     * 平滑滚动到顶部
     */
    fun smartScrollToTop(
        recyclerView: RecyclerView,
        smooth: Boolean = true,
        millisPerInch: Float = 5f
    ) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (layoutManager.itemCount == 0) return
        
        if (isAtTop(recyclerView, layoutManager)) return
        
        if (!smooth) {
            // The non-smooth path needs no correction after layout, unlike the bottom jump.
            recyclerView.scrollToPosition(0)
            return
        }
        
        val scroller = createFastScroller(
            recyclerView.context,
            millisPerInch,
            LinearSmoothScroller.SNAP_TO_START
        ).apply {
            targetPosition = 0
        }
        layoutManager.startSmoothScroll(scroller)
    }
}
