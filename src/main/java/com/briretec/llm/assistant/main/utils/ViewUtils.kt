@file:JvmName("ViewUtilsKt")

package com.briretec.llm.assistant.main.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taobao.selvodor.GlobalConfig
import java.util.WeakHashMap

/** dp to px with the app's display density, rounded to the nearest pixel. */
fun Int.dp2px(): Int = (this * GlobalConfig.getApplication().resources.displayMetrics.density + 0.5f).toInt()

fun Float.dp2px(): Float = this * GlobalConfig.getApplication().resources.displayMetrics.density

fun Int.heightScaling(): Int = heightScaling(this)

fun Int.widthScaling(): Int = widthScaling(this)

/** Clicks on one view closer together than this are dropped. */
private const val CLICK_INTERVAL = 500L

private val lastClickTimes = WeakHashMap<View, Long>()

/**
 * Sets a click handler that drops repeated clicks within [interval] ms. [listener] gets the view,
 * [onViewClick] runs after it.
 */
fun View?.click(
    interval: Long = CLICK_INTERVAL,
    listener: View.OnClickListener? = null,
    onViewClick: (() -> Unit)? = null
) {
    this ?: return
    setOnClickListener { v ->
        val now = System.currentTimeMillis()
        val last = lastClickTimes[v] ?: 0L
        if (now - last < interval) return@setOnClickListener
        lastClickTimes[v] = now
        listener?.onClick(v)
        onViewClick?.invoke()
    }
}

fun click(view: View?, interval: Long = CLICK_INTERVAL, onViewClick: () -> Unit) =
    view.click(interval, onViewClick = onViewClick)

/** A click handler that takes one click a second at most. */
fun View?.singleClick(onViewClick: () -> Unit) = click(1000L, onViewClick = onViewClick)

fun View.showSoftInput() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun showSoftInput(view: View?) = view?.showSoftInput()

fun View.hideSoftInput() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}

fun hideSoftInput(view: View?) = view?.hideSoftInput()

/** Grows the touch area of this view by [extra] px on each side, through its parent. */
fun View.expandTouchView(extra: Int = 10.dp2px()) {
    val parent = parent as? View ?: return
    parent.post {
        val rect = Rect()
        getHitRect(rect)
        rect.inset(-extra, -extra)
        parent.touchDelegate = TouchDelegate(rect, this)
    }
}

fun expandTouchView(view: View?, extra: Int) = view?.expandTouchView(extra)

/** Adds a long-press listener for the rows of this list (the row view, its adapter position and the touch
 *  point on screen) and returns it, to remove it later. After a long press the rest of the gesture is taken
 *  from the row, so its release does not also click it. */
fun RecyclerView.addLongClick(listener: (view: View, position: Int, rawX: Int, rawY: Int) -> Unit): RecyclerView.OnItemTouchListener {
    var longPressed = false
    val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            val child = findChildViewUnder(e.x, e.y) ?: return
            val position = getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) return
            longPressed = true
            listener(child, position, e.rawX.toInt(), e.rawY.toInt())
        }
    })
    val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked == MotionEvent.ACTION_DOWN) longPressed = false
            detector.onTouchEvent(e)
            return longPressed
        }
    }
    addOnItemTouchListener(touchListener)
    return touchListener
}

/** Long press on this view, with the last touch point on screen. */
@SuppressLint("ClickableViewAccessibility")
fun View.addLongListener(onLong: (rawX: Int, rawY: Int) -> Unit) {
    val point = IntArray(2)
    setOnTouchListener { _, e ->
        point[0] = e.rawX.toInt()
        point[1] = e.rawY.toInt()
        false
    }
    setOnLongClickListener {
        onLong(point[0], point[1])
        true
    }
}

@SuppressLint("ClickableViewAccessibility")
fun View.removeLongListener() {
    setOnTouchListener(null)
    setOnLongClickListener(null)
    isLongClickable = false
}

/** Font weight 100..900; below API 28 weights from 600 up show bold. */
fun TextView.setFontWeight(weight: Int) {
    typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Typeface.create(typeface, weight, false)
    } else {
        Typeface.create(typeface, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }
}
