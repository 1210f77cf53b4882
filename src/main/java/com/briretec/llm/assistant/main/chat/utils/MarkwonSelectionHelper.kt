/*
 * Selects all of the text in the text view under a long press and clears that selection later.
 * enterSelectionMode searches the target's shown views for a TextView containing the raw screen
 * point, selects all of its Spannable text, and stores that view with an exit callback.
 * exitSelectionMode removes the selection, turns selectability off and runs the callback.
 * onParentScroll exits only after setOuterRecyclerView has supplied the outer list.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.graphics.Rect
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 长按选择文字：在目标（一个 TextView，或由 TextView 组成的 Markdown 列表）中找到按下位置的文字并整段选中；
 * 外层列表滚动或退出时清除选择并回调。
 */
class MarkwonSelectionHelper(private val target: View) {

    private var selected: TextView? = null
    private var onExit: (() -> Unit)? = null
    private var outerRecyclerView: RecyclerView? = null

    /** 选中 (rawX, rawY) 处的文字；没有文字时不进入选择模式 */
    fun enterSelectionMode(rawX: Float, rawY: Float, exitModeMethod: () -> Unit) {
        // Clearing any earlier selection first means its exit callback runs before a new one is
        // stored.
        exitSelectionMode()
        val textView = findTextView(target, rawX.toInt(), rawY.toInt()) ?: return
        val text = textView.text as? Spannable ?: return
        if (text.isEmpty()) return
        textView.setTextIsSelectable(true)
        (textView.text as? Spannable)?.let { Selection.setSelection(it, 0, it.length) }
        selected = textView
        onExit = exitModeMethod
    }

    fun exitSelectionMode() {
        val textView = selected ?: return
        (textView.text as? Spannable)?.let { Selection.removeSelection(it) }
        textView.setTextIsSelectable(false)
        selected = null
        // The callback is cleared once it runs, so calling exit again does nothing.
        onExit?.invoke()
        onExit = null
    }

    fun setOuterRecyclerView(recyclerView: RecyclerView) {
        outerRecyclerView = recyclerView
    }

    /** 外层列表滚动时，选中的文字离开屏幕则退出选择 */
    fun onParentScroll() {
        val textView = selected ?: return
        val outer = outerRecyclerView ?: return
        val rect = Rect()
        // getGlobalVisibleRect returns false when the view is fully clipped or off screen.
        if (!textView.getGlobalVisibleRect(rect) || !outer.getGlobalVisibleRect(Rect())) {
            exitSelectionMode()
        }
    }

    private fun findTextView(view: View, x: Int, y: Int): TextView? {
        if (!view.isShown) return null
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        if (!rect.contains(x, y)) return null
        if (view is TextView) return view
        if (view is ViewGroup) {
            // Children are tried last to first, so the child drawn on top wins where views
            // overlap.
            for (i in view.childCount - 1 downTo 0) {
                findTextView(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        return null
    }
}
