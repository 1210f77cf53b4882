/*
 * Gives an open listener for nineoldandroids animations whose four callbacks do nothing, so a
 * subclass overrides only the events it needs.
 */
package com.briretec.llm.assistant.view

import com.nineoldandroids.animation.Animator

open class ViewAnimationListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        // no-op
    }

    override fun onAnimationEnd(animation: Animator) {
        // no-op
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no-op
    }

    override fun onAnimationStart(animation: Animator) {
        // no-op
    }
}
