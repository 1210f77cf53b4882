package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.feedback.AnswerLikesView

/**
 * 回答底部操作栏：重新生成、复制、分享、点赞/点踩，以及 AI 生成说明文字。
 */
open class IntelligentAnswerBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val ivRestart = ImageView(context)
    private val tvCopy = action(context.getString(R.string.ah_aic_iconfont_copy_new2))
    private val tvShare = action(context.getString(R.string.ah_aic_iconfont_share_new2))
    private val likesView = AnswerLikesView(context)
    private val tvRemark = TextView(context)

    /** 可隐藏的操作按钮（选择或截图时隐藏） */
    val btns: List<View> get() = listOf(ivRestart, tvCopy, tvShare, likesView)

    init {
        orientation = VERTICAL
        val row = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        row.addView(ivRestart)
        row.addView(tvCopy)
        row.addView(tvShare)
        row.addView(likesView)
        addView(row)
        addView(tvRemark)
        ivRestart.visibility = GONE
        tvShare.visibility = GONE
        likesView.visibility = GONE
    }

    private fun action(label: String) = TextView(context).apply {
        text = label
        setPadding(16, 8, 16, 8)
    }

    /** 显示“重新生成”按钮（可指定图片与宽度 px） */
    fun setupRestartButton(show: Boolean, imageRes: Int = R.drawable.briretec_aichat_icon_restart_with_text, widthPx: Int = 0) {
        ivRestart.visibility = if (show) VISIBLE else GONE
        ivRestart.setImageResource(imageRes)
        if (widthPx > 0) ivRestart.layoutParams = LayoutParams(widthPx, LayoutParams.WRAP_CONTENT)
    }

    fun setLikesVisible(visible: Boolean, messageId: String? = null) {
        likesView.visibility = if (visible) VISIBLE else GONE
        if (visible) likesView.resetMessageId(messageId)
    }

    fun setCopyButtonVisible(visible: Boolean) {
        tvCopy.visibility = if (visible) VISIBLE else GONE
    }

    fun setShareVisible(visible: Boolean) {
        tvShare.visibility = if (visible) VISIBLE else GONE
    }

    fun setShareEnabled(enabled: Boolean) {
        tvShare.isEnabled = enabled
        tvShare.alpha = if (enabled) 1f else 0.4f
    }

    fun setSecurityRemark(text: String?, color: Int) {
        tvRemark.text = text.orEmpty()
        tvRemark.setTextColor(color)
    }

    fun setRemarkStyle(textSizeSp: Float, color: Int) {
        tvRemark.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        tvRemark.setTextColor(color)
    }

    fun setOnRefreshClickListener(listener: () -> Unit) {
        ivRestart.setOnClickListener { listener() }
    }

    fun setOnCopyClickListener(listener: () -> Unit) {
        tvCopy.setOnClickListener { listener() }
    }

    fun setOnShareClickListener(listener: () -> Unit) {
        tvShare.setOnClickListener { if (tvShare.isEnabled) listener() }
    }

    /** 截图时只保留说明文字 */
    fun prepareForScreenshot() {
        btns.forEach { it.visibility = GONE }
    }
}
