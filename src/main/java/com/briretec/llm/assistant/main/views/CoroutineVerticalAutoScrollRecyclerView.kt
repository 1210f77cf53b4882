/*
 * Scrolls a vertical list by itself on the main thread: a coroutine loop moves the list by
 * scrollDistance pixels, then waits scrollSpeed milliseconds, and repeats until isAutoScrolling
 * turns false. Starting jumps to position 0 and, in continuous mode, stops once the last item is
 * visible. Pausing cancels the loop but keeps the job reference, which resuming needs in order to
 * relaunch it, while stopping clears it. Bounce mode flips scrollDirection at the top and bottom
 * edges. Touch input is ignored unless enabled; when enabled, a press pauses and a lift resumes.
 */
package com.briretec.llm.assistant.main.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.utils.loge
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 一个基于协程实现垂直方向自动播放的 RecyclerView
 */
class CoroutineVerticalAutoScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * CONTINUOUS keeps one direction and ends the start loop once the last item shows; BOUNCE
     * turns around at each edge and keeps running.
     */
    enum class ScrollMode {
        CONTINUOUS,  // 连续滚动
        BOUNCE  // 来回弹动
    }

    /**
     * Read by each continuous step; bounce mode overwrites it whenever the list reaches an edge,
     * so a value set by the caller only lasts until then.
     */
    enum class ScrollDirection {
        UP,//往上滚动
        DOWN//往下滚动
    }

    // 协程作业，用于控制循环滚动
    private var autoScrollJob: Job? = null

    // 滚动速度（毫秒）
    private var scrollSpeed: Long = 60

    // 滚动距离（像素）
    private var scrollDistance = 10

    // 滚动模式
    private var scrollMode = ScrollMode.CONTINUOUS  // 默认连续滚动

    // 滚动方向（上下，仅连续播放时有用）
    private var scrollDirection = ScrollDirection.DOWN

    // 是否正在循环滚动
    private var isAutoScrolling = false

    // 是否能响应触摸动作
    private var isTouchEnabled = false

    private var mMaxHeight = 0



    /*---------------------------------定义公用函数------------------------------------*/

    init {
        // 设置 LayoutManager
        setupCoroutineVerticalAutoScroll()
    }

    /**
     * 设置触摸事件屏幕时，是否响应触摸事件。
     * @param enable 如果为 true，触摸时会停止滚动；如果为 false，触摸无效。
     */
    fun setIsTouchEnable(enable: Boolean = false) {
        this.isTouchEnabled = enable
    }

    /**
     * 设置滚动方向
     */
    fun setScrollDirection(direction: ScrollDirection) {
        this.scrollDirection = direction
    }

    /**
     * 设置滚动距离（像素）
     */
    fun setScrollDistance(distance: Int) {
        this.scrollDistance = distance
    }

    /**
     * 设置滚动模式
     */
    fun setScrollMode(mode: ScrollMode) {
        this.scrollMode = mode
    }

    /**
     * 设置滚动速度（毫秒）
     */
    fun setScrollSpeed(speed: Long) {
        this.scrollSpeed = speed
    }

    /**
     * 开始协程自动播放
     */
    fun startVerticalAutoScroll() {
        // The flag, not the job, is the guard here: without it a second call would launch a second
        // loop scrolling the same view.
        if (isAutoScrolling) return

        // 回滚到列表开始位置
        scrollToPosition(0)

        isAutoScrolling = true
        // MainScope runs on the main dispatcher, so every scroll call happens on the UI thread.
        // With the defaults, 10 px every 60 ms is roughly 167 px per second, not counting
        // smooth-scroll animation time.
        autoScrollJob = MainScope().launch {
            while (isAutoScrolling) {
                val layoutManager = this@CoroutineVerticalAutoScrollRecyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val position = layoutManager.findLastVisibleItemPosition()
                    val itemCount = layoutManager.itemCount
                    loge("------>>> $position  ------- $itemCount")
                    // 判断是否滚动到底部
                    if (scrollMode == ScrollMode.CONTINUOUS && position >= itemCount - 1) {
                        // Stopping clears isAutoScrolling, so continue re-checks the while
                        // condition and the loop ends. Example: with 20 items, a last visible
                        // position of 19 meets 19 >= 19 and stops. Bounce mode skips this check so
                        // it can turn around at the bottom.
                        stopVerticalAutoScroll()
                        continue
                    }

                    // 执行滚动操作
                    performVerticalScroll()

                    // The wait between steps is also where a cancel from pause or stop takes
                    // effect.
                    delay(scrollSpeed)
                }
            }
        }
    }

    /**
     * 暂停自动播放
     */
    fun pauseAutoScroll() {
        isAutoScrolling = false
        // autoScrollJob stays non-null here, and resumeAutoScroll relies on that to tell a pause
        // apart from a stop.
        autoScrollJob?.cancel()
    }

    /**
     * 恢复自动播放
     */
    fun resumeAutoScroll() {
        // Acts only after a pause: after a stop, or before any start, the job is null and nothing
        // happens. Unlike the start loop, the new loop has no end-of-list check and no jump back
        // to position 0.
        if (autoScrollJob != null && !isAutoScrolling) {
            isAutoScrolling = true
            autoScrollJob = MainScope().launch {
                while (isAutoScrolling) {
                    // 执行滚动操作
                    performVerticalScroll()

                    delay(scrollSpeed)
                }
            }
        }
    }

    /**
     * 停止自动播放
     */
    fun stopVerticalAutoScroll() {
        isAutoScrolling = false
        autoScrollJob?.cancel()
        // With the job cleared, a later resumeAutoScroll does nothing; only
        // startVerticalAutoScroll can begin scrolling again.
        autoScrollJob = null
    }


    /*---------------------------------定义私有函数------------------------------------*/

    /**
     * 设置协程实现垂直方向自动播放
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupCoroutineVerticalAutoScroll() {
        // 设置 LayoutManager
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // 按下时暂停滚动，抬起时恢复滚动
        setOnTouchListener { _, event ->
            if (!isTouchEnabled) return@setOnTouchListener false
            // This listener only runs when touch is enabled. Pressing pauses the scroll and
            // lifting or a cancelled gesture resumes it.
            when (event.action) {
                // Returning true consumes the press, so RecyclerView's onTouchEvent does not
                // receive it; moves return false and still reach onTouchEvent.
                MotionEvent.ACTION_DOWN -> {
                    pauseAutoScroll()
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    resumeAutoScroll()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Stopping here cancels the coroutine, so it no longer scrolls a view that has left the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopVerticalAutoScroll()
    }

    /**
     * With touch disabled the list never intercepts, so child views keep receiving touches and the
     * list starts no drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isTouchEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isTouchEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * 执行垂直方向滚动的方法
     */
    private fun performVerticalScroll() {
        when (scrollMode) {
            ScrollMode.CONTINUOUS -> performContinuousVerticalScroll()
            ScrollMode.BOUNCE -> performBounceVerticalScroll()
        }
    }

    /**
     * 执行连续滚动
     */
    private fun performContinuousVerticalScroll() {
        when (scrollDirection) {
            ScrollDirection.DOWN -> smoothScrollBy(0, scrollDistance)
            ScrollDirection.UP -> smoothScrollBy(0, -scrollDistance)
        }
    }

    /**
     * 执行循环滚动
     */
    private fun performLoopVerticalScroll() {
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) return
        // 滚动到下一个位置（如果当前是最后一个，则调到第一个）
        smoothScrollToPosition((firstVisiblePosition + 1) % itemCount)
    }

    /**
     * 执行来回弹动
     */
    private fun performBounceVerticalScroll() {
        // Example: a content range of 2000 and a height of 800 give maxScroll 1200. An offset of
        // 1200 switches to UP, an offset of 0 switches back to DOWN, and any offset in between
        // keeps the current direction.
        val maxScroll = computeVerticalScrollRange() - height
        val currentScroll = computeVerticalScrollOffset()

        if (currentScroll >= maxScroll) {
            scrollDirection = ScrollDirection.UP
        } else if (currentScroll <= 0) {
            scrollDirection = ScrollDirection.DOWN
        }

        performContinuousVerticalScroll()
    }

}
