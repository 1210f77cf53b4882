/*
 * Shows only the number of files for a message in private mode, using an inflated layout whose
 * text view is filled by setCount.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R

/**
 * 隐私 图片展示，仅仅展示文件数量
 */
class ChatImagePrivateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvContent: TextView

    init {
        inflate(context, R.layout.ah_aic_image_private_view, this)
        tvContent = findViewById(R.id.tv_private_view_content)
    }

    fun setCount(count: Int) {
        // The count is written straight into the label, with no plural handling.
        tvContent.text = "${count} 文件"
    }

}
