/*
 * Shows a check icon with a label, where a tap only proposes a new state and the listener must
 * approve it. setChecked sets the state directly without asking. updateUI swaps the icon whenever
 * the state changes.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R

class AicCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val ivIcon: ImageView
    private val tvLabel: TextView

    private var isChecked = false
    
    // 返回 Boolean 告知是否允许改变状态 (true=允许, false=拦截)；未设置时点击不改变状态
    private var onCheckedChangeListener: ((Boolean) -> Boolean)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        LayoutInflater.from(context).inflate(R.layout.ah_aic_image_check_view, this, true)

        ivIcon = findViewById(R.id.iv_check_icon)
        tvLabel = findViewById(R.id.tv_check_label)

        updateUI()

        setOnClickListener {
            val newState = !isChecked
            // 询问监听器是否允许更改状态
            val allowed = onCheckedChangeListener?.invoke(newState) ?: false
            if (allowed) {
                isChecked = newState
                updateUI()
            }
        }
    }
    
    private fun updateUI() {
        val resId = if (isChecked) {
            R.drawable.briretec_aichat_answer_checkbox_checked
        } else {
            R.drawable.briretec_aichat_answer_checkbox_unchecked
        }
        ivIcon.setImageResource(resId)
    }

    fun setChecked(checked: Boolean) {
        // Setting the current value does nothing. The listener is never called from here.
        if (isChecked == checked) return
        isChecked = checked
        updateUI()
    }

    fun setOnCheckedChangeListener(listener: ((Boolean) -> Boolean)?) {
        this.onCheckedChangeListener = listener
    }

    fun setText(text: String) {
        tvLabel.text = text
    }
}
