/*
 * Shows a bottom-anchored popup that lists models built from ListModelItem entries and reports the
 * chosen model code. setModelList fills a LinearLayout with SearchModelSelectView items separated
 * by weighted spacer views, tags each item with its code and can preselect one. Tapping an item
 * focuses it, sets the subtitle from the cached model's comment and invokes the public callback.
 * Sizing, the layout listener and the slide-in animation work as in the answer-type popup: the
 * height tracks the top of aboveView while the popup is shown.
 */
package com.briretec.llm.assistant.main.qa.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ListModelItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.SearchModelSelectView
import com.nineoldandroids.animation.ObjectAnimator
import com.taobao.selvodor.utils.Utils

class InputModelSelectPopupWindow(
    val context: Activity,
    val aboveView: View,
) : PopupWindow() {

    var onDismiss: (() -> Unit)? = null
    /**
     * Receives the model code of the selection, including the preselection made by setModelList.
     */
    var onSelectedChange: ((id: String) -> Unit)? = null

    // Keeps the popup height in step with the anchor view while it is shown
    private val viewChange: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateLocation()
    }

    /**
     * Must stay above the view fields below, which read contentView once this block has set it.
     */
    init {
        animationStyle = R.style.ModelSelectPopupWindowAnimation
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        isClippingEnabled = false
        isFocusable = false
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED

        contentView = LayoutInflater.from(context).inflate(R.layout.ah_aic_answer_input_model_select_layout, null)
        contentView.findViewById<View>(R.id.ai_answer_input_model_select_layout_close).click {
            dismiss()
        }
        contentView.findViewById<View>(R.id.ai_answer_input_select_area_bg).click {
            dismiss()
        }
    }

    private val radioLayout = contentView.findViewById<LinearLayout>(R.id.ai_answer_input_model_select_layout)
    private val container = contentView.findViewById<ConstraintLayout>(R.id.ai_answer_input_model_select_area)
    private val subTitle = contentView.findViewById<TextView>(R.id.ai_answer_input_model_select_layout_desc)

    /**
     * Height is the screen-space top of aboveView's visible rect, so the popup fills the area
     * above the anchor.
     */
    private fun getWindowHeight(): Int {
        val rect = Rect()
        aboveView.getGlobalVisibleRect(rect)
        return rect.top
    }

    /**
     * Focuses the child whose tag equals id and unfocuses all the others; the callback still fires
     * when no child matches or the model is not cached.
     */
    private fun onSelectedChange(id: String) {
        for (index in 0 until radioLayout.childCount) {
            if (radioLayout.getChildAt(index) is SearchModelSelectView) {
                val child = radioLayout.getChildAt(index) as SearchModelSelectView
                if (child.tag == id) {
                    child.focus(true)
                    DoctorInfoCacheManager.getInstance().getModel(id)?.let {
                        subTitle.text = it.comment
                    }
                } else {
                    child.focus(false)
                }
            }
        }
        onSelectedChange?.invoke(id)
    }

    private fun updateLocation() {
        // -1 leaves the width unchanged and resizes only the height.
        update(-1, getWindowHeight())
    }

    /**
     * Rebuilds the whole list each call; for three models the children become [spacer 3, m1,
     * spacer 4, m2, spacer 4, m3, spacer 3], so leftover space splits 3:4:4:3.
     */
    fun setModelList(modelList: List<ListModelItem>, selectItem: ListModelItem?) {
        radioLayout.removeAllViews()
        modelList.forEachIndexed { index, listModelItem ->
            val item = SearchModelSelectView(context);
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setName(listModelItem.name, listModelItem.subName)
            radioLayout.addView(item, params)
            // indices.count() equals size, so every item except the last gets a following weight-4
            // spacer.
            if (index < modelList.indices.count() - 1) {
                radioLayout.addView(View(context), LinearLayout.LayoutParams(0, 1, 4f))
            }
            item.tag = listModelItem.code
            item.click {
                // This resolves to the private function, which is preferred over invoking the
                // property and then calls the property itself.
                onSelectedChange(item.tag as String)
            }
        }
        // With zero or one model, only a fixed 15 dp leading spacer is added instead of the
        // weighted edge spacers.
        if (modelList.size > 1) {
            radioLayout.addView(View(context), LinearLayout.LayoutParams(0, 1, 3f))
            radioLayout.addView(View(context), 0, LinearLayout.LayoutParams(0, 1, 3f))
        } else {
            radioLayout.addView(View(context), 0, LinearLayout.LayoutParams(15.dp2px(), 1))
        }
        // Preselection also invokes onSelectedChange, so listeners hear the initial code.
        selectItem?.code?.let {
            onSelectedChange(it)
        }
    }

    fun show() {
        // Ignored while already showing, which avoids duplicate listeners and a restarted
        // animation.
        if (isShowing) return
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = getWindowHeight()
        showAtLocation(aboveView, 0, 0, 0)

        setOnDismissListener {
            aboveView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(viewChange)
            onDismiss?.invoke()
        }
        // Remove-then-add guarantees a single registration of viewChange.
        aboveView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(viewChange)
        aboveView.rootView.viewTreeObserver.addOnGlobalLayoutListener(viewChange)

        val size = Utils.getViewSize(container)
        // Slides the container up from the offset given by the second value of getViewSize to 0
        // over 200 ms.
        ObjectAnimator.ofFloat(container, "translationY", size[1].toFloat(), 0f).apply {
            duration = 200
            start()
        }
    }
}
