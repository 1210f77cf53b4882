/*
 * Wraps a window's existing callback so that touches can drive text selection while everything
 * else passes through unchanged. Only dispatchTouchEvent adds behaviour, and only while the helper
 * holds a selection. A press near a selection handle starts a handle drag, and the wrapper
 * consumes the events of that gesture. Each move then updates the selection and starts or stops
 * auto-scroll, and release or cancel ends the drag and brings the toolbar back. A short press
 * outside the selection that does not move exits selection mode. Gesture state lives in helper
 * fields written here, so the down, move and up events of a gesture must all pass through this
 * wrapper.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import kotlin.math.abs

class WindowCallbackWrapper(
    private val original: Window.Callback,
    private val helper: MarkwonSelectionHelper,
) : Window.Callback {

  /**
   * Every callback other than dispatchTouchEvent only delegates to original, so keys, menus, focus
   * and action modes behave as they would without the wrapper.
   */
  override fun onActionModeFinished(p0: ActionMode?) = original.onActionModeFinished(p0)

  override fun onActionModeStarted(p0: ActionMode?) = original.onActionModeStarted(p0)

  override fun onAttachedToWindow() = original.onAttachedToWindow()

  override fun onContentChanged() = original.onContentChanged()

  override fun onCreatePanelMenu(p0: Int, p1: Menu) = original.onCreatePanelMenu(p0, p1)

  override fun onCreatePanelView(p0: Int) = original.onCreatePanelView(p0)

  override fun onDetachedFromWindow() = original.onDetachedFromWindow()

  override fun onMenuItemSelected(p0: Int, p1: MenuItem) = original.onMenuItemSelected(p0, p1)

  override fun onMenuOpened(p0: Int, p1: Menu) = original.onMenuOpened(p0, p1)

  override fun onPanelClosed(p0: Int, p1: Menu) = original.onPanelClosed(p0, p1)

  override fun onPreparePanel(p0: Int, p1: View?, p2: Menu) = original.onPreparePanel(p0, p1, p2)

  override fun onSearchRequested() = original.onSearchRequested()

  override fun onWindowAttributesChanged(p0: WindowManager.LayoutParams?) =
      original.onWindowAttributesChanged(p0)

  override fun onWindowFocusChanged(p0: Boolean) = original.onWindowFocusChanged(p0)

  override fun onWindowStartingActionMode(p0: ActionMode.Callback?) =
      original.onWindowStartingActionMode(p0)

  override fun onSearchRequested(searchEvent: SearchEvent?): Boolean =
      original.onSearchRequested(searchEvent)

  override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? =
      original.onWindowStartingActionMode(callback, type)

  override fun dispatchGenericMotionEvent(p0: MotionEvent?) = original.dispatchGenericMotionEvent(p0)

  override fun dispatchKeyEvent(p0: KeyEvent?) = original.dispatchKeyEvent(p0)

  override fun dispatchKeyShortcutEvent(p0: KeyEvent?) = original.dispatchKeyShortcutEvent(p0)

  override fun dispatchPopulateAccessibilityEvent(p0: AccessibilityEvent?) =
      original.dispatchPopulateAccessibilityEvent(p0)

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // With no selection, every touch goes straight to the original callback.
    val selection = helper.selection ?: return original.dispatchTouchEvent(ev)
    when (ev.action) {
      // Returning true on a handle hit keeps the DOWN from the original callback, so the views
      // underneath do not start their own scroll or click for this gesture.
      MotionEvent.ACTION_DOWN -> {
        val handle = helper.findNearHandle(ev.rawX, ev.rawY)
        if (handle != null) {
          helper.autoScrollBlocked = false // 重置滚动锁
          helper.windowDragActive = true
          helper.windowDragIsStart = (handle == MarkwonSelectionHelper.HandleType.START)
          helper.isDraggingHandle = true
          helper.activeHandle = handle
          helper.hideSelectionBar() // ★ 隐藏工具条
          return true
        }
        // ★ 记录按下位置/时间，用于点空白退出
        helper.winDownX = ev.rawX
        helper.winDownY = ev.rawY
        helper.winDownTime = ev.eventTime
        // Resetting winMoved makes each new gesture a tap candidate; this DOWN still reaches the
        // original callback at the end.
        helper.winMoved = false
      }
      MotionEvent.ACTION_MOVE -> {
        if (helper.windowDragActive) {
          helper.lastDragRawX = ev.rawX
          helper.lastDragRawY = ev.rawY
          helper.updateSelectionForDrag(ev.rawX, ev.rawY)
          // Checked on every move, so the scroll keeps running only while shouldAutoScroll returns
          // a nonzero direction and stops as soon as it returns 0.
          val scrollDir = helper.shouldAutoScroll(ev.rawY)
          if (scrollDir != 0) {
            helper.startAutoScroll(scrollDir)
          } else {
            helper.stopAutoScroll()
          }
          return true
        }
        // 非把手拖动：记录是否发生移动
        if (abs(ev.rawX - helper.winDownX) > helper.touchSlop ||
            abs(ev.rawY - helper.winDownY) > helper.touchSlop)
            // Each axis is checked against touchSlop on its own: with a slop of 8, a move of 5 px
            // in x and 10 px in y counts as moved. The flag stays set until the next DOWN.
            helper.winMoved = true
      }
      MotionEvent.ACTION_UP -> {
        // Ending a handle drag clears every drag field set on DOWN and consumes the UP.
        if (helper.windowDragActive) {
          helper.autoScrollBlocked = false // ★ 释放结束也重置
          helper.stopAutoScroll()
          helper.windowDragActive = false
          helper.isDraggingHandle = false
          helper.activeHandle = null
          helper.windowDragIsStart = false
          helper.showSelectionBar() // ★ 显示工具条
          return true
        } else {
          // ★ 如果不是在把手上滑动，则允许软件处理；若为“点空白”且未移动且时长较短，则退出选择
          val isTap =
              !helper.winMoved &&
                  (ev.eventTime - helper.winDownTime) < ViewConfiguration.getLongPressTimeout()
          // A short, unmoved press inside the selection keeps it, and so does a moved gesture; in
          // both cases the toolbar is shown again. Either way the UP then falls through to the
          // original callback.
          if (isTap && !helper.isPointInSelection(ev.rawX, ev.rawY)) {
            helper.exitSelectionMode()
          } else if (helper.selection != null) {
            helper.showSelectionBar() // ★ 显示工具条
          }
        }
      }
      // Cancel ends a handle drag the way UP does but skips the tap check, so it never exits
      // selection mode.
      MotionEvent.ACTION_CANCEL -> {
        if (helper.windowDragActive) {
          helper.stopAutoScroll()
          helper.windowDragActive = false
          helper.isDraggingHandle = false
          helper.activeHandle = null
          helper.windowDragIsStart = false
          helper.showSelectionBar() // ★ 显示工具条
          return true
        }
      }
    }
    // Any event the drag handling did not consume reaches the original callback, so the content
    // still scrolls and clicks as usual.
    return original.dispatchTouchEvent(ev)
  }

  override fun dispatchTrackballEvent(p0: MotionEvent?) = original.dispatchTrackballEvent(p0)
}
