/*
 * Runs an endless small rotation wobble on the item views of a channel RecyclerView from one
 * shared object. Starting first stops any earlier run. It then posts a pass that animates every
 * visible ChannelAdapter.ItemViewHolder root, and registers a scroll listener that animates views
 * as they come into sight. The animators map, keyed by view, is the shared state: it keeps a view
 * from getting two animators and lets stop cancel each one and reset its rotation to zero. Both
 * the map and the listener belong to the object, not to a particular RecyclerView.
 */
package com.briretec.llm.assistant.main.channel

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.RecyclerView

import java.util.Random

/**
 * 频道项抖动动画工具类
 * 用于处理频道项的抖动动画效果
 */
object ChannelShakeAnimationHelper {
    
    // 动画配置参数
    private const val SHAKE_ANGLE = 1.5f
    /**
     * One swing from -1.5 to 1.5 degrees takes 250 ms, and with REVERSE repeat a full
     * back-and-forth cycle takes 500 ms.
     */
    private const val ANIMATION_DURATION = 250L
    private val random = Random()
    
    // 存储当前活动的动画器，便于管理和清理
    private val animators = mutableMapOf<View, ObjectAnimator>()
    
    // 当前注册的滚动监听器
    private var scrollListener: RecyclerView.OnScrollListener? = null
    
    /**
     * 开始抖动动画
     */
    fun startShakeAnimation(recyclerView: RecyclerView, adapter: ChannelAdapter) {
        // 如果已经在动画中，先停止
        stopShakeAnimation(recyclerView)
        
        // 通过post启动可见项目的动画
        recyclerView.post {
            // Posting runs this pass on a later main-thread message, after the current layout has
            // had a chance to attach its children.
            startAnimationsForAllVisibleItems(recyclerView)
        }
        
        // 监听滚动事件，为新出现的项目添加动画
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling brings in new or rebound views, and only those not already in the map
                // get an animator.
                updateAnimationsForVisibleItems(recyclerView)
            }
        }
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)
    }
    
    /**
     * 停止抖动动画
     */
    fun stopShakeAnimation(recyclerView: RecyclerView) {
        // 停止所有项目的动画
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is ChannelAdapter.ItemViewHolder) {
                stopItemShakeAnimation(holder.rootView)
            }
        }
        
        // 移除滚动监听器
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        // Clearing the reference keeps a later stop from removing the same listener again and lets
        // start register a fresh one.
        scrollListener = null
        
        // 清理动画器映射
        animators.forEach { (view, animator) ->
            animator.cancel()
            // This pass also reaches views that scrolled off or were detached, which the child
            // loop above no longer sees, so none of them keeps rotating.
            view.rotation = 0f
        }
        animators.clear()
    }
    
    /**
     * 为单个项目启动抖动动画
     */
    private fun startItemShakeAnimation(view: View) {
        // 如果已经有动画在运行，跳过
        if (animators.containsKey(view)) {
            // Guarding on the map keeps a rebound view from getting a second animator stacked on
            // the first.
            return
        }
        
        // 创建新的动画
        val rotationAnimator = createRotationAnimator(view)
        
        // 启动动画
        rotationAnimator.start()
        
        // 存储动画器引用
        animators[view] = rotationAnimator
    }
    
    /**
     * 停止单个项目的抖动动画
     */
    private fun stopItemShakeAnimation(view: View) {
        // 停止并移除动画
        animators[view]?.cancel()
        animators.remove(view)
        
        // 重置视图状态
        view.rotation = 0f
    }
    
    /**
     * 为RecyclerView中所有可见项目启动动画
     */
    private fun startAnimationsForAllVisibleItems(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is ChannelAdapter.ItemViewHolder) {
                startItemShakeAnimation(holder.rootView)
            }
        }
    }
    
    /**
     * 为新出现的可见项目添加动画
     */
    private fun updateAnimationsForVisibleItems(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is ChannelAdapter.ItemViewHolder) {
                val view = holder.rootView
                
                if (!animators.containsKey(view)) {
                    // 如果还没有动画，添加动画
                    startItemShakeAnimation(view)
                }
            }
        }
    }
    
    /**
     * 创建旋转动画
     */
    private fun createRotationAnimator(view: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "rotation", -SHAKE_ANGLE, SHAKE_ANGLE).apply {
            duration = ANIMATION_DURATION
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = LinearInterpolator()

            startDelay = 0L
        }
    }
    
    /**
     * 重新开始单个项目的抖动动画
     */
    fun restartSingleItemAnimation(view: View) {
        // Stopping first removes the map entry, so the start call builds a new animator from -1.5
        // degrees instead of returning early.
        stopItemShakeAnimation(view)
        startItemShakeAnimation(view)
    }
    
    /**
     * 停止单个项目的抖动动画（公共接口）
     */
    fun stopSingleItemAnimation(view: View) {
        stopItemShakeAnimation(view)
    }
}
