/*
 * Shows a floating input box that first appears where a view on the main screen sits, then slides
 * to rest above the soft keyboard. When the keyboard hides, it slides back and dismisses itself.
 * setFromView must run before the view is created, because onViewCreated reads boxStartY and
 * horizontalMargin. The typed text is shared with AppGlobals.mainInputCache through
 * viewModel.answerKeyword, so it survives between openings. The keyboard callbacks drive a single
 * top-margin animator held in currentAnimator, and showTips switches the dimmed backdrop on or
 * off.
 */
package com.briretec.llm.assistant.main.qa

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.view.ViewAnimationListener
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import kotlin.math.abs

// 首页侧输入悬浮框
class MainInputtingFloatView(val hint: String = "") : BaseInputtingFloatView() {

    override fun getLayoutId(): Int = R.layout.ah_aic_main_inputting_float

    /**
     * Gravity TOP together with a layout that draws under the status bar lets topMargin values
     * count from the top of the window.
     */
    override fun initWindowParams(window: Window, params: WindowManager.LayoutParams) {
        params.gravity = Gravity.TOP
        transparentStatusBar(window)
    }

    private var boxStartY: Int = 0
    private var boxStartHeight: Int = 0
    private var horizontalMargin = 0

    /**
     * The offset becomes both the box's starting top margin and the place it returns to on hide.
     * The left margin of fromView is reused for both sides, and the cast throws if fromView's
     * layout params are not MarginLayoutParams.
     */
    fun setFromView(fromView: View, offset: Int): MainInputtingFloatView {
        boxStartY = offset
        boxStartHeight = fromView.height
        horizontalMargin = (fromView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        return this
    }

    private var drawClick: (() -> Unit)? = null
    /**
     * Called by showTips with true when the backdrop is shown and false when it is hidden.
     */
    private var suggestKeyListener: ((isPanelShowing: Boolean) -> Unit)? = null
    private var activeClick: (() -> Unit)? = null

    fun setActiveClick(l: () -> Unit): MainInputtingFloatView {
        this.activeClick = l
        return this
    }

    fun setOnDrawClick(l: () -> Unit): MainInputtingFloatView {
        this.drawClick = l
        return this
    }

    fun setSuggestKeyListener(l: (Boolean) -> Unit): MainInputtingFloatView {
        this.suggestKeyListener = l
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getInputBox().layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = boxStartY
            rightMargin = horizontalMargin
            leftMargin = horizontalMargin
        }

        // Restores the cached text, pushes it into the view model and puts the cursor at the end.
        getInputView().apply {
            setText(AppGlobals.mainInputCache)
            viewModel.answerKeyword.value = AppGlobals.mainInputCache
            setSelection(AppGlobals.mainInputCache.length)
            maxLines = 5
        }
        // Both buttons dismiss the box first and only then run their callback.
        getRootView().findViewById<View>(R.id.qa_input_float_drawer_icon).click {
            dismiss()
            drawClick?.invoke()
        }
        getRootView().findViewById<View>(R.id.qa_input_float_active).click {
            dismiss()
            activeClick?.invoke()
        }
        bgView = view.findViewById(R.id.qa_input_float_bg)
        // Every change to the keyword is written back to the cache, with null stored as an empty
        // string.
        viewModel.answerKeyword.observe(this) {
            AppGlobals.mainInputCache = it ?: ""
        }

        inputFloatEdittext = view.findViewById(R.id.input_float_edittext)
        // A blank hint leaves the layout's own hint in place.
        if (hint.isNotBlank()) {
            inputFloatEdittext.hint = hint
        }
        boxBg = view.findViewById(R.id.input_float_box_bg)

        // Records an exposure with source "main" each time the view is created.
        trackExposure("/BrireTecMall.ali_dr.qa_inter", "/BrireTecMall.ali_dr.qa_inter_exp", null, null, "a2jk0e.qa_inter.exp") { args ->
            args["source"] = "main"
        }
    }

    /**
     * These are assigned in onViewCreated, so showTips must not run before that point.
     */
    private lateinit var inputFloatEdittext: EditText
    private lateinit var boxBg: View
    private lateinit var bgView: View

    private fun transparentStatusBar(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    // 输入框展开/收缩动画
    private val animationDuration = 250L
    private var currentAnimator: ValueAnimator? = null
    /**
     * Only the top margin is animated, from fromY to toY over 250 ms with deceleration, and a
     * layout is requested on every frame. The animator is kept so that the keyboard callbacks can
     * cancel it.
     */
    private fun animateTranslationY(fromY: Float, toY: Float, fromX: Float, toX: Float, onAnimationEnd: (() -> Unit)? = null) {
        // 移动距离（绝对值）
        val translationY = abs(toY - fromY)
        val animator = ValueAnimator.ofFloat(fromY, toY)
        animator.duration = animationDuration
        animator.interpolator = DecelerateInterpolator()
        animator.addListener(object : ViewAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd?.invoke()
            }
        })
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            (getInputBox().layoutParams as ViewGroup.MarginLayoutParams).topMargin = value.toInt()
            getInputBox().requestLayout()
        }
        animator.start()

        currentAnimator = animator
    }

    override fun onKeyboardShow(keyboardHeight: Int) {
        // Listeners are removed before cancel so that a running hide animation's end callback,
        // which dismisses the box, does not fire on cancel.
        currentAnimator?.removeAllListeners()
        currentAnimator?.cancel()
        val fromY = (getInputBox().layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat()
        // Example: root height 2000, keyboard 800 and box height 150 give toY = 1050.
        val toY = getRootView().height - keyboardHeight - getInputBox().height.toFloat()
        log("onKeyboardShow $fromY to $toY", getTAG())
        // At the end, the box is re-anchored to the parent bottom with bottomMargin equal to the
        // keyboard height, so it stays above the keyboard.
        animateTranslationY(fromY, toY, horizontalMargin.toFloat(), 0f, {
            (getInputBox().layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = 0
                bottomMargin = keyboardHeight
            }
            (getInputBox().layoutParams as ConstraintLayout.LayoutParams).topToTop = ConstraintLayout.LayoutParams.UNSET
            (getInputBox().layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            getInputBox().requestLayout()
        })
        // Fires as the animation starts, not when it ends.
        preShowListener?.invoke()
    }

    override fun onKeyboardHide() {
        currentAnimator?.cancel()
        (getInputBox().layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Turns the bottom anchoring back into an equivalent top margin so the animation
            // starts from where the box is: 2000 - 800 - 150 = 1050.
            topMargin = getRootView().height - bottomMargin - getInputBox().height
            bottomMargin = 0
        }
        (getInputBox().layoutParams as ConstraintLayout.LayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        (getInputBox().layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        getInputBox().requestLayout()

        val fromY = (getInputBox().layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat()
        val toY = boxStartY.toFloat()
        log("onKeyboardHide $fromY to $toY", getTAG())

        animateTranslationY(fromY, toY, 0f, horizontalMargin.toFloat(), {
            // onHideListener receives the final keyword once the slide finishes, and dismiss is
            // posted so it runs after the current frame.
            onHideListener?.invoke(viewModel.answerKeyword.value)
            getRootView().post{
                dismiss()
            }
        })
        // preHideListener fires at the start of the slide, before onHideListener.
        preHideListener?.invoke(viewModel.answerKeyword.value)
    }


    override fun showTips() {
        // The backdrop shows if history or suggestions are visible, or if suggestions were already
        // shown and the keyword is not empty. Otherwise it is hidden and the listener gets false.
        if (getHistoryContainer().visibility == View.VISIBLE || getSuggestionsContainer().visibility == View.VISIBLE) {
            bgView.visibility = View.VISIBLE
            boxBg.visibility = View.VISIBLE
            suggestKeyListener?.invoke(true)
        } else if (viewModel.answerSuggestAlreadyShow && viewModel.answerKeyword.value?.isNotEmpty() == true) {
            bgView.visibility = View.VISIBLE
            boxBg.visibility = View.VISIBLE
            suggestKeyListener?.invoke(true)
        } else {
            bgView.visibility = View.GONE
            boxBg.visibility = View.GONE
            suggestKeyListener?.invoke(false)
        }
    }
}
