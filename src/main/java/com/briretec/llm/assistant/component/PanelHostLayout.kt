/*
 * Keeps this layout's bottom padding equal to the height of whatever covers the bottom of the
 * screen, which is either the soft keyboard or a bound sliding panel. Keyboard height callbacks
 * (after attachKeyboard) and the panel's callbacks (after bindPanelView) drive one three-state
 * mode, and every mode change is reported through onModeChanged. Padding changes run on a single
 * ValueAnimator, except where the panel is swapped for the keyboard and the padding jumps at once.
 * The isSwitchingToKeyboard flag is set around hideImmediately so that the panel's onHidden
 * callback cannot reset the mode to NONE in the middle of a switch.
 */
package com.briretec.llm.assistant.component

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.LinearLayout

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.taobao.selvodor.utils.KeyboardHeightCache
import com.taobao.selvodor.utils.KeyboardHeightProvider

class PanelHostLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var panelHiddeAnimStart: (() -> Unit)? = null

    enum class Mode { NONE, KEYBOARD, PANEL }

    var mode: Mode = Mode.NONE
        private set
    private var animator: ValueAnimator? = null
    private var keyboardHeight = 0        // 最近一次键盘高度（>0=打开）
    var lastKeyboardHeight: Int = KeyboardHeightCache.get(context)
        private set
    private var panelTargetHeight = 0     // 自绘 Panel 的目标高度
    private var currentPaddingBottom = 0

    private var keyboardProvider: KeyboardHeightProvider? = null
    private var panelView: SlidingPanelView? = null

    var onModeChanged: ((Mode) -> Unit)? = null

    private var pendingClearPaddingOnKeyboard: Boolean = false
    private var isSwitchingToKeyboard = false

    // ---------- 动画 ----------
    private fun animatePaddingBottom(from: Int, to: Int, duration: Long = 250) {
        if (from == to) return
        // Only one animation runs at a time, so an older update listener cannot overwrite the new
        // padding.
        animator?.cancel()
        animator = ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { applyPaddingBottom(it.animatedValue as Int) }
            start()
        }
    }

    private fun applyPaddingBottom(v: Int) {
        // The cached value lets the next animation start from the current position, for example at
        // 180 partway through a 0→600 run.
        currentPaddingBottom = v
        setPadding(paddingLeft, paddingTop, paddingRight, v)
    }

    // ---------- 键盘监听 ----------
    private fun handleKeyboardChanged(height: Int) {
        val activity = context
        // Callbacks are ignored unless this view's context is the PageStack top activity, in
        // addition to the foreground check made in attachKeyboard.
        if (activity != PageStack.getInstance().topActivity) return
        keyboardHeight = height
        val prevMode = mode
        if (height > 0) {
            // This becomes showPanel's default height, so the panel opens at the last keyboard
            // size.
            lastKeyboardHeight = height
            if (prevMode == Mode.PANEL) {
                // Panel → 键盘切换：立即隐藏 Panel，不做退场动画
                isSwitchingToKeyboard = true
                panelView?.hideImmediately()
                isSwitchingToKeyboard = false
                panelTargetHeight = 0
            }
            mode = Mode.KEYBOARD
            onModeChanged?.invoke(mode)
            if (prevMode == Mode.PANEL) {
                // The panel is already gone, so the padding jumps straight to the keyboard height
                // instead of animating.
                applyPaddingBottom(height)
            } else {
                animatePaddingBottom(currentPaddingBottom, height)
            }
        } else if (prevMode == Mode.KEYBOARD && panelTargetHeight == 0) {
            mode = Mode.NONE
            onModeChanged?.invoke(mode)
            animatePaddingBottom(currentPaddingBottom, 0)
        }
    }

    // ---------- 面板 ----------
    fun showPanel(targetHeight: Int = lastKeyboardHeight) {
        // Coming from the keyboard, the panel starts at the keyboard's padding. For example, with
        // an 800 px keyboard, show(800, target) is called. From any other mode it starts at 0.
        val startPadding = if (mode == Mode.KEYBOARD) currentPaddingBottom else 0
        panelTargetHeight = targetHeight
        applyPaddingBottom(startPadding)
        mode = Mode.PANEL
        onModeChanged?.invoke(mode)
        panelView?.show(startPadding, targetHeight)
    }

    /** 透传 hide 给 Panel。 */
    fun hidePanel() {
        panelTargetHeight = 0
        panelView?.hide()
    }

    // ---------- 外部接口 ----------
    /**
     * 监听键盘高度变化，仅处理当前前台 Activity 的回调。
     */
    fun attachKeyboard(activity: Activity) {
        // ADJUST_NOTHING stops the window from resizing, so this view's padding alone makes room
        // for the keyboard.
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        // Closing the earlier provider means a repeat attach does not leave two observers feeding
        // this view.
        keyboardProvider?.close()
        val provider = KeyboardHeightProvider(activity)
        provider.setKeyboardHeightObserver { height, _ ->
            if (AppGlobals.foregroundActivity == activity) {
                handleKeyboardChanged(height)
            }
        }
        keyboardProvider = provider

    }

    fun bindPanelView(panel: SlidingPanelView) {
        panelView = panel
        panel.onVisibleHeightChanged = { height ->
            if (mode == Mode.PANEL) {
                applyPaddingBottom(height)
            }
        }
        panel.onHidden = hidden@{
            if (isSwitchingToKeyboard) return@hidden
            if (mode == Mode.PANEL) {
                mode = Mode.NONE
                onModeChanged?.invoke(mode)
                animatePaddingBottom(currentPaddingBottom, 0)
            }
        }
        panel.onHiddenAnimStart = {
            panelHiddeAnimStart?.invoke()
        }
    }

    fun detachKeyboard() {
        keyboardProvider?.close()
        keyboardProvider = null
    }

    /** 切键盘：立即隐藏 Panel 无动画 → flag → 开键盘 */
    fun switchToKeyboard(editText: EditText) {
        // The mode stays PANEL until the keyboard callback arrives. handleKeyboardChanged then
        // takes its panel branch and applies the keyboard height directly.
        panelTargetHeight = 0
        isSwitchingToKeyboard = true
        panelView?.hideImmediately()
        isSwitchingToKeyboard = false
        pendingClearPaddingOnKeyboard = true
        editText.setShowSoftInputOnFocus(true)
        editText.showSoftInput()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the animator from changing the padding after the view leaves the
        // window.
        animator?.cancel()
        keyboardProvider?.close()
        super.onDetachedFromWindow()
    }
}
