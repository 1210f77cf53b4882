package com.briretec.llm.assistant.main.utils

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * Utility class that allows to group multiple [TouchDelegate]s within a single parent and
 * dispatches touch events with location corresponded to the delegated touch area.
 * Can be used to delegate touch to multiple views.
 *
 * Also provides [removeDelegateOf] method to remove a delegate of the specified child view.
 */
internal class TouchDelegateGroup : TouchDelegate {
    private val delegates: MutableList<TouchDelegate>

    /**
     * An empty Rect is passed as the group's own bounds; the child delegates handle touches.
     */
    constructor(host: View) : super(Rect(), host) {
        delegates = ArrayList()
    }

    fun addDelegate(d: TouchDelegate) {
        delegates.add(d)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        for (delegate in delegates) {
            // A delegate may move the event location, so the original coordinates are restored
            // before each one.
            event.setLocation(x, y)


            // The first delegate that consumes the event wins, so addDelegate order sets priority.
            if (delegate.onTouchEvent(event)) {
                return true
            }
        }
        return false
    }

    @SuppressLint("SoonBlockedPrivateApi")fun removeDelegateOf(child: View) {
        val iterator = delegates.iterator()


        while (iterator.hasNext()) {
            val delegate = iterator.next()
            try {
                // Reads the private mDelegateView field by reflection. If that fails, the
                // Throwable is ignored and the delegate stays.
                val f = TouchDelegate::class.java
                    .getDeclaredField("mDelegateView")
                f.isAccessible = true


                val delegateView = f[delegate]
                if (delegateView === child) {
                    iterator.remove()
                }
            } catch (ignore: Throwable) {
            }
        }
    }
}
