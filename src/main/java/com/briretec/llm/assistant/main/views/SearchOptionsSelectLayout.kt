/*
 * Shows a horizontally scrollable row of up to two SearchOptionView chips, one for a model and one
 * for an answer type, built by setupOptionViews. Each chip passes its click to its own callback.
 * focusViewType records which chip is highlighted. The focus methods store a value and then call
 * refreshState, which puts both chips in the normal look and highlights only the one that matches.
 * The stored value outlives the chips, so calling setupOptionViews again gives the new chips the
 * same highlight.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ListModelItem
import com.briretec.llm.assistant.main.qa.AIAnswerType
import com.briretec.llm.assistant.main.utils.dp2px

class SearchOptionsSelectLayout : HorizontalScrollView {

    private val container = LinearLayout(context)

    /**
     * A null context fails at once with a NullPointerException from the !! operator.
     */
    constructor(context: Context?) : super(context!!) {
        container.gravity = Gravity.CENTER_VERTICAL
        addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        container.gravity = Gravity.CENTER_VERTICAL
        addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        container.gravity = Gravity.CENTER_VERTICAL
        addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Both chips are reset first so that at most one is highlighted. A null focusViewType matches
     * no branch and leaves both normal.
     */
    private fun refreshState() {

        modelView?.focus(false)
        modelView?.setIcon(R.drawable.ah_aic_search_model_icon_normal)
        answerTypeView?.focus(false)
        answerTypeView?.setIcon(R.drawable.ah_aic_search_answer_type_icon_normal)


        when (focusViewType) {
            MODEL_SELECT_TYPE -> {
                modelView?.focus(true)
                modelView?.setIcon(R.drawable.ah_aic_search_model_icon_selected)
            }
            ANSWER_SELECT_TYPE -> {
                answerTypeView?.focus(true)
                answerTypeView?.setIcon(R.drawable.ah_aic_search_answer_type_icon_selected)
            }
        }
    }

    //region 焦点选项控制

    fun clearOptionFocus() {
        focusViewType = null
        refreshState()
    }

    fun focusAnswerType() {
        focusViewType = ANSWER_SELECT_TYPE
        refreshState()
    }

    fun focusModel() {
        focusViewType = MODEL_SELECT_TYPE
        refreshState()
    }

    //endregion

    //region 搜索选项

    private val MODEL_SELECT_TYPE = "model"
    private val ANSWER_SELECT_TYPE = "answerType"

    private var modelView: SearchOptionView? = null
    private var answerTypeView: SearchOptionView? = null

    /**
     * Holds MODEL_SELECT_TYPE, ANSWER_SELECT_TYPE or null, and refreshState compares it by string
     * equality.
     */
    private var focusViewType: String? = null //记录当前选中的view


    fun setupOptionViews(
        model: ListModelItem?,
        answerType: AIAnswerType?,
        onModelClickClick: (() -> Unit)? = null,
        onAnswerTypeClick: (() -> Unit)? = null
    ) {
        // Removes the previous chips so that repeated calls replace them rather than add to them.
        container.removeAllViews()


        if (model != null) {
            modelView = SearchOptionView(context)
            modelView!!.setName(model.name ?: "")
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Only the model chip gets a right margin, which spaces it from the answer type chip
            // that follows.
            layoutParams.rightMargin = 9.dp2px()
            container.addView(modelView, layoutParams)
            modelView!!.setOnClickListener {
                onModelClickClick?.invoke()
            }
        }

        if (answerType != null) {
            answerTypeView = SearchOptionView(context)
            answerTypeView!!.setName(answerType.text)
            container.addView(answerTypeView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            answerTypeView!!.setOnClickListener {
                onAnswerTypeClick?.invoke()
            }
        }

        // Reapplies the stored focus. For example, after focusModel the newly built model chip
        // shows as selected straight away.
        refreshState()
    }


    //endregion
}
