/*
 * Animates a ViewPager2 to another page in one of two ways. A SLIDE out type fake-drags the pager
 * by the animated pixel distance, and endFakeDrag then lets it settle. Every other out type runs a
 * property animation for half the duration, jumps to the page in its end action, then runs the in
 * type's animation for the other half. A plain jump is used instead when animation is off, the
 * target is already shown, the width is unknown or a fake drag cannot start.
 */
@file:JvmName("ViewPager2HelperKt")

package com.briretec.llm.assistant.main.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2

/**
 * Switches to [item] over [duration] ms. SLIDE drags the pages across; the other types fade
 * and/or scale the pager out ([outType]) and back in ([inType]) around a jump. With [animate]
 * false, or when already there, it jumps at once.
 */
fun setCurrentItemWithPageAnimation(
    viewPager: ViewPager2,
    item: Int,
    duration: Long,
    outType: PageAnimationType,
    inType: PageAnimationType,
    interpolator: TimeInterpolator,
    animate: Boolean
) {
    if (!animate || item == viewPager.currentItem) {
        viewPager.setCurrentItem(item, false)
        return
    }
    if (outType == PageAnimationType.SLIDE) {
        val pageWidth = viewPager.width - viewPager.paddingLeft - viewPager.paddingRight
        if (pageWidth <= 0 || !viewPager.beginFakeDrag()) {
            viewPager.setCurrentItem(item, false)
            return
        }
        // For example, a page width of 1000 px from page 2 to 4 gives 2000; going back gives a
        // negative distance.
        val distance = pageWidth * (item - viewPager.currentItem)
        var dragged = 0
        ValueAnimator.ofInt(0, distance).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener {
                val value = it.animatedValue as Int
                // fakeDragBy takes steps, so only the change since the last frame is passed:
                // values 0, 300, 700 drag by -300, then -400.
                viewPager.fakeDragBy(-(value - dragged).toFloat())
                dragged = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                }
            })
            start()
        }
        return
    }
    // For example, 300 ms gives 150 ms out and 150 ms in.
    val half = duration / 2
    fun ViewPager2.styleFor(type: PageAnimationType, shown: Boolean) = animate().apply {
        val fade = type == PageAnimationType.FADE || type == PageAnimationType.SLIDE_FADE || type == PageAnimationType.SCALE_FADE
        val scale = type == PageAnimationType.SCALE || type == PageAnimationType.SCALE_FADE
        if (fade) alpha(if (shown) 1f else 0f)
        if (scale) scaleX(if (shown) 1f else 0.9f).scaleY(if (shown) 1f else 0.9f)
    }.setDuration(half).setInterpolator(interpolator)
    // The page changes only after the out phase ends, so the jump itself is not seen.
    viewPager.styleFor(outType, false).withEndAction {
        viewPager.setCurrentItem(item, false)
        viewPager.styleFor(inType, true).start()
    }.start()
}
