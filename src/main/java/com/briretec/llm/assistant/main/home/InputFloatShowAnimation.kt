/*
 * Restores the home header after the input float closes. The animation area and search box
 * reappear at once, while the recommend view and search type list fade in together from fully
 * transparent.
 */
package com.briretec.llm.assistant.main.home

import android.view.View
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import com.briretec.llm.assistant.view.ViewAnimationListener

/**
 * InputFloat 关闭后的恢复动画。
 * 恢复 dudou 动画区与搜索框，推荐区与搜索类型列表并行淡入 250ms。
 *
 * @param fragment 所属 MainFragment，用于访问动画 View
 */
internal class InputFloatShowAnimation(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() {
        fragment.dudouAnimationLayout.alpha = 1f
        fragment.clSearchBox.visibility = View.VISIBLE

        // 推荐区与搜索类型列表 alpha 0→1 并行
        val recommendAlpha = ObjectAnimator.ofFloat(fragment.recommendView, "alpha", 0f, 1f)
        val searchTypeAlpha = ObjectAnimator.ofFloat(fragment.searchTypeListView, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(recommendAlpha, searchTypeAlpha)
        // The set's 250 ms duration is applied to both child animators.
        animatorSet.duration = 250L
        animatorSet.addListener(object : ViewAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                // Sets both alphas to exactly 1 when the set ends, so the views always finish
                // fully opaque.
                fragment.recommendView.alpha = 1f
                fragment.searchTypeListView.alpha = 1f
            }
        })
        animatorSet.start()
    }
}
