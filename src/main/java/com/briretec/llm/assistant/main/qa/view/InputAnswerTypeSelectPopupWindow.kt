/*
 * Shows a bottom-anchored popup that lets the user pick one of three AIAnswerType values from a
 * RadioGroup. The popup covers the screen from the top edge down to the top of aboveView and
 * slides its content area in when shown. A global layout listener resizes it while it is open, and
 * it is removed again on dismiss. A radio change updates the subtitle, bolds the checked button
 * and reports the type through onSelectedChange.
 */
package com.briretec.llm.assistant.main.qa.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.qa.AIAnswerType
import com.briretec.llm.assistant.main.utils.click
import com.nineoldandroids.animation.ObjectAnimator
import com.taobao.selvodor.utils.Utils

class InputAnswerTypeSelectPopupWindow(
    val context: Activity,
    val aboveView: View,
) : PopupWindow() {

    // Keeps the popup height in step with the anchor view while it is shown
    private val viewChange: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateLocation()
    }

    /**
     * Called after the popup has been dismissed, once its layout listener has been detached.
     */
    var onDismiss: (() -> Unit)? = null
    /**
     * Receives the newly checked answer type; while this is null, radio changes neither update the
     * subtitle nor re-bold the buttons.
     */
    var onSelectedChange: ((answerType: AIAnswerType) -> Unit)? = null

    /**
     * This block must stay above radioLayout and the other view fields, because Kotlin runs
     * initializers in textual order and those fields read contentView, which is only set here.
     */
    init {
        animationStyle = R.style.ModelSelectPopupWindowAnimation
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        // Lets the window extend past the screen bounds when it is positioned.
        isClippingEnabled = false
        // Not focusable, but INPUT_METHOD_NEEDED lets the popup work alongside the soft keyboard.
        isFocusable = false
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED

        contentView = LayoutInflater.from(context).inflate(R.layout.ah_aic_answer_input_answer_type_select_layout, null)
        contentView.findViewById<View>(R.id.ai_answer_input_select_area_close).click {
            dismiss()
        }
    }

    private val radioLayout = contentView.findViewById<RadioGroup>(R.id.ai_answer_input_select_option_rg)

    init {
        radioLayout.setOnCheckedChangeListener { group, checkedId ->
            onCheckedChange(group, checkedId)
        }
        contentView.findViewById<View>(R.id.ai_answer_input_select_area_bg).click {
            try {
                dismiss()
            } catch (e: Exception) {
            }
        }
    }

    private val container = contentView.findViewById<View>(R.id.ai_answer_input_answer_type_select_area)
    private val subTitle = contentView.findViewById<TextView>(R.id.ai_answer_input_select_area_desc)

    /**
     * Returns the screen-space top of aboveView's visible rect, so the popup spans from y=0 to the
     * anchor's top edge; for example, an anchor visible from y=1600 gives a height of 1600.
     */
    private fun getWindowHeight(): Int {
        val rect = Rect()
        aboveView.getGlobalVisibleRect(rect)
        return rect.top
    }

    /**
     * Unknown ids, including -1 from clearCheck, match no branch, so only the typefaces are
     * refreshed.
     */
    private fun onCheckedChange(group: RadioGroup, checkedId: Int) {
        onSelectedChange?.let {
            if (checkedId == R.id.ai_answer_input_select_option_radio_multi) {
                onSelectedChange?.invoke(AIAnswerType.MULTI_SEARCH)
                subTitle.text = AIAnswerType.MULTI_SEARCH.desc
            } else if (checkedId == R.id.ai_answer_input_select_option_radio_parer) {
                onSelectedChange?.invoke(AIAnswerType.LITERATURE)
                subTitle.text = AIAnswerType.LITERATURE.desc
            } else if (checkedId == R.id.ai_answer_input_select_option_radio_guide) {
                onSelectedChange?.invoke(AIAnswerType.GUIDELINE)
                subTitle.text = AIAnswerType.GUIDELINE.desc
            }
            refreshButtonStatus()
        }
    }

    /**
     * Bolds the checked RadioButton and resets every other RadioButton child to normal;
     * non-RadioButton children are skipped.
     */
    private fun refreshButtonStatus() {
        for (index in 0 until radioLayout.childCount) {
            val child = radioLayout.getChildAt(index)
            if (child is RadioButton) {
                if (child.isChecked) {
                    child.setTypeface(null, Typeface.BOLD)
                } else {
                    child.setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }

    private fun updateLocation() {
        // A width of -1 keeps the current width and only the height follows the anchor.
        update(-1, getWindowHeight())
    }

    /**
     * Clearing first makes check() fire the listener even when the same id was already checked, so
     * the subtitle and the callback refresh; types with no matching button leave nothing checked.
     */
    fun checkOption(type: AIAnswerType) {
        radioLayout.clearCheck()
        when (type) {
            AIAnswerType.GUIDELINE -> radioLayout.check(R.id.ai_answer_input_select_option_radio_guide)
            AIAnswerType.LITERATURE -> radioLayout.check(R.id.ai_answer_input_select_option_radio_parer)
            AIAnswerType.MULTI_SEARCH -> radioLayout.check(R.id.ai_answer_input_select_option_radio_multi)
            else -> {}
        }
    }

    fun show() {
        // A second call while the popup is visible does nothing, so listeners are not stacked.
        if (isShowing) return
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = getWindowHeight()
        // Gravity 0 at (0,0) places the window at the top-left of the anchor's window.
        showAtLocation(aboveView, 0, 0, 0)

        setOnDismissListener {
            aboveView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(viewChange)
            onDismiss?.invoke()
        }
        // Removing before adding keeps at most one copy of viewChange registered.
        aboveView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(viewChange)
        aboveView.rootView.viewTreeObserver.addOnGlobalLayoutListener(viewChange)

        val size = Utils.getViewSize(container)
        // Slides the container from the offset given by the second value of getViewSize back to 0
        // over 200 ms.
        ObjectAnimator.ofFloat(container, "translationY", size[1].toFloat(), 0f).apply {
            duration = 200
            start()
        }
    }
}
