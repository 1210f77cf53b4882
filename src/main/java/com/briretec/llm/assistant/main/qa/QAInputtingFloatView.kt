/*
 * Shows a bottom-anchored floating input box that grows out of another view when the keyboard
 * opens and shrinks back and dismisses when it closes. The chained setters store the starting
 * height, the prefilled text and a back callback, and onViewCreated reads them, so they must be
 * called before the view is created. Show and hide each run a height animation and a background
 * fade. The height animation is kept in currentAnimator so that a later transition or
 * onDestroyView can cancel it.
 */
package com.briretec.llm.assistant.main.qa

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.view.ViewAnimationListener
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ObjectAnimator
import com.nineoldandroids.animation.ValueAnimator
import kotlin.math.max
import kotlin.math.min

class QAInputtingFloatView : BaseInputtingFloatView() {

    private var backClick: (() -> Unit)? = null

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.ah_aic_qa_inputting_float

    private var boxStartHeight = 0

    private lateinit var bgView: View

    private var tipsView: View? = null

    private var text: String = ""

    private var currentAnimator: ValueAnimator? = null

    override fun initWindowParams(window: Window, params: WindowManager.LayoutParams) {
        params.gravity = Gravity.BOTTOM
    }

    /**
     * Sets inputView's layout height to the animated value on every frame. It stores the animator
     * in currentAnimator so the keyboard callbacks and onDestroyView can stop it.
     */
    private fun animateHeight(
        fromH: Int,
        toH: Int,
        animationDuration: Long,
        onAnimationEnd: (() -> Unit)? = null
    ) {
        val a = ValueAnimator.ofInt(fromH, toH).setDuration(animationDuration).apply {
            interpolator = DecelerateInterpolator()
            addListener(object : ViewAnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    onAnimationEnd?.invoke()
                }
            })
        }.apply {
            addUpdateListener {
                inputView.layoutParams.height = it.animatedValue as Int
                inputView.requestLayout()
            }
        }
        a.start()
        currentAnimator = a
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inputView = this.inputView
        // Starting at the source view's height makes the box appear to grow out of that view.
        inputView.layoutParams.height = boxStartHeight

        bgView = view.findViewById(R.id.qa_input_float_bg)
        tipsView = rootView.findViewById(R.id.qa_input_tips)

        val backView = view.findViewById<View>(R.id.qa_input_float_box_back)
        // The back button dismisses the box first and then runs the optional callback.
        backView.click {
            dismiss()

            backClick?.invoke()
        }

        inputView.setText(text)
        inputView.maxLines = 5
        inputView.setSelection(text.length)
        // Mirrors the prefilled text into the shared keyword, which showTips and onKeyboardHide
        // read.
        viewModel.answerKeyword.value = text

        trackExposure(
            page = "/BrireTecMall.ali_dr.qa_inter",
            arg1 = "/BrireTecMall.ali_dr.qa_inter_exp",
            spm = "a2jk0e.qa_inter.exp",
            paramsBuilder = {
                put("source", "qa")
            },
        )
    }

    /**
     * Tips stay hidden while history or suggestions are visible. They also stay hidden once
     * suggestions have been shown for a non-empty keyword, and are shown in every other case.
     */
    override fun showTips() {
        if (historyContainer.isVisible || suggestionsContainer.isVisible) {
            tipsView?.isVisible = false
        } else {
            if (viewModel.answerSuggestAlreadyShow && !viewModel.answerKeyword.value.isNullOrEmpty()) {
                tipsView?.isVisible = false
            } else {
                tipsView?.isVisible = true
            }
        }
    }

    override fun onKeyboardShow(keyboardHeight: Int) {
        viewModel.searchHistory()

        // Listeners are removed before cancelling because cancelling still reports the end, and a
        // pending hide animation's end callback would otherwise dismiss the box.
        currentAnimator?.removeAllListeners()
        currentAnimator?.cancel()

        val ivSend = this.ivSend

        val params = ivSend.layoutParams as ConstraintLayout.LayoutParams
        params.topToTop = ConstraintLayout.LayoutParams.UNSET
        // Detaches the send icon's top constraint and uses a bottom margin to centre it vertically
        // in the box's current height.
        params.bottomMargin = (inputView.height - ivSend.height) / 2

        // The text's own height is clamped between 89dp and 122dp. For example, at density 1,
        // lines of 20px × 3 plus 20px padding give 80px, which is raised to 89.
        val initiallyHeight = inputView.lineHeight * inputView.lineCount + inputView.paddingTop + inputView.paddingBottom
        val min = min(max(initiallyHeight, 89.dp2px()), 122.dp2px())

        // When the growth ends, the box switches to wrap_content with an 89dp minimum so it keeps
        // growing with the text.
        animateHeight(boxStartHeight, min, 120) {
            val inputView = this.inputView
            inputView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            inputView.setMinHeight(89.dp2px())
            inputView.requestLayout()
        }

        preShowListener?.invoke()

        // Fades the background in over 120ms, and the end listener pins alpha to 1.
        bgView.isVisible = true
        bgView.alpha = 0f
        val a = ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f)
        a.duration = 120
        a.addListener(object : ViewAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                bgView.alpha = 1f
            }
        })
        a.start()
    }

    override fun onKeyboardHide() {
        currentAnimator?.cancel()

        inputView.clearFocus()
        tipsView?.isVisible = false

        // Shrinks from the current height back to the start height. It then restores wrap_content
        // with a 46dp minimum and dismisses.
        animateHeight(inputView.height, boxStartHeight, 120) {
            val inputView = this.inputView
            inputView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            inputView.setMinHeight(46.dp2px())
            inputView.requestLayout()

            dismiss()
        }

        // Hands the current keyword, or an empty string when it is null, to the hide listener.
        preHideListener?.invoke(viewModel.answerKeyword.value.orEmpty())

        bgView.alpha = 1f
        val a = ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f)
        a.duration = 120
        a.addListener(object : ViewAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                bgView.alpha = 0f
                // isInvisible hides the background but keeps its layout space.
                bgView.isInvisible = true
            }
        })
        a.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops any running height animation so its frame updates no longer touch the destroyed
        // views.
        currentAnimator?.cancel()
        currentAnimator = null
    }

    fun setOnBackClick(l: () -> Unit): QAInputtingFloatView {
        backClick = l

        return this
    }

    fun setFromView(fromView: View): QAInputtingFloatView {
        // Reads the height at call time, so a view that has not been laid out yet gives 0.
        boxStartHeight = fromView.height

        return this
    }

    fun setText(text: String): QAInputtingFloatView {
        this.text = text

        return this
    }

}
