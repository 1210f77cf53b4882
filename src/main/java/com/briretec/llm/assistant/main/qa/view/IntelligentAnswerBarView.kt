/*
 * A vertical bar with a row of regenerate, copy, share and like/dislike controls above a remark
 * line. Regenerate, share and the like pair start hidden, and callers show them through the
 * setters. The like pair acts on likeMessageId, which setLikesVisible or setLikeState sets.
 * toggleLike sends the matching like, dislike or cancel request, and only after a successful
 * request does it update the shared MarkwonOperationHelper cache and redraw both buttons from that
 * cache. Code that changes the cache elsewhere calls setLikeState to redraw.
 */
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
import com.briretec.llm.assistant.main.chat.utils.MarkwonOperationHelper
import com.briretec.llm.assistant.main.chat.utils.getLikesDown
import com.briretec.llm.assistant.main.chat.utils.getLikesDownCancel
import com.briretec.llm.assistant.main.chat.utils.getLikesUp
import com.briretec.llm.assistant.main.chat.utils.getLikesUpCancel
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.utils.toast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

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
    private val tvLike = action(context.getString(R.string.ah_aic_iconfont_like))
    private val tvDislike = action(context.getString(R.string.ah_aic_iconfont_dislike))
    private val likesView = LinearLayout(context)
    /**
     * Empty until setLikesVisible(true) or setLikeState runs. toggleLike does nothing while it is
     * blank.
     */
    private var likeMessageId: String = ""
    private val business by lazy { MtopBusiness() }
    /**
     * MainScope runs on the main thread, so the request results can update views and show toasts
     * directly.
     */
    private val scope = MainScope()
    private val tvRemark = TextView(context)

    /** 可隐藏的操作按钮（选择或截图时隐藏） */
    val btns: List<View> get() = listOf(ivRestart, tvCopy, tvShare, likesView)

    init {
        orientation = VERTICAL
        val row = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        row.addView(ivRestart)
        row.addView(tvCopy)
        row.addView(tvShare)
        likesView.addView(tvLike)
        likesView.addView(tvDislike)
        row.addView(likesView)
        tvLike.setOnClickListener { toggleLike(MarkwonOperationHelper.LikeState.UP) }
        tvDislike.setOnClickListener { toggleLike(MarkwonOperationHelper.LikeState.DOWN) }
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
    fun setupRestartButton(show: Boolean, imageRes: Int = R.drawable.briretec_aichat_icon_restart_with_text, widthPx: Int = 0, heightPx: Int = LayoutParams.WRAP_CONTENT) {
        ivRestart.visibility = if (show) VISIBLE else GONE
        ivRestart.setImageResource(imageRes)
        // With the default widthPx of 0 the existing layout params are kept and only the image
        // changes.
        if (widthPx > 0) ivRestart.layoutParams = LayoutParams(widthPx, heightPx)
    }

    fun setLikesVisible(visible: Boolean, messageId: String? = null) {
        likesView.visibility = if (visible) VISIBLE else GONE
        // A null messageId becomes empty, which keeps the like buttons from acting until
        // setLikeState receives a real id. Hiding the pair leaves likeMessageId as it was.
        if (visible) setLikeState(messageId.orEmpty())
    }

    /** Like or dislike this answer (tapping the chosen one again takes it back); the server is told first. */
    private fun toggleLike(state: MarkwonOperationHelper.LikeState) {
        // The id is read once here, and the request, the cache update and the redraw all use that
        // same value.
        val messageId = likeMessageId
        if (messageId.isBlank()) return
        // undo is true when the tapped button matches the cached state. Tapping UP while the state
        // is UP cancels the like, while tapping DOWN while the state is UP sends a dislike.
        val undo = MarkwonOperationHelper.getLikeState(messageId) == state
        scope.launch {
            // Four cases: UP with undo cancels the like, UP alone sends a like, DOWN with undo
            // cancels the dislike, and DOWN alone sends a dislike.
            val result = when {
                state == MarkwonOperationHelper.LikeState.UP && undo -> business.getLikesUpCancel(messageId)
                state == MarkwonOperationHelper.LikeState.UP -> business.getLikesUp(messageId)
                undo -> business.getLikesDownCancel(messageId)
                else -> business.getLikesDown(messageId)
            }
            // On failure the cache and the buttons keep their previous state. A missing retMsg
            // shows a generic failure message.
            if (!result.isSuccess) {
                toast(result.retMsg ?: "操作失败")
                return@launch
            }
            // The cache changes only after a successful request. An undo removes the entry;
            // otherwise the tapped state is stored.
            if (undo) MarkwonOperationHelper.removeLikeCatchData(messageId) else MarkwonOperationHelper.addLikeCatchData(messageId, state)
            // The thanks toast follows only a new like, not a dislike or a cancel.
            if (!undo && state == MarkwonOperationHelper.LikeState.UP) toast("感谢助力AI医疗进步！")
            setLikeState(messageId)
        }
    }

    /** The like state of this answer changed elsewhere (the long-press menu): show it again. */
    fun setLikeState(messageId: String) {
        likeMessageId = messageId
        // The state comes only from the cache. When it is neither UP nor DOWN, both buttons are
        // unselected and sit at 0.6 alpha.
        val state = MarkwonOperationHelper.getLikeState(messageId)
        tvLike.isSelected = state == MarkwonOperationHelper.LikeState.UP
        tvDislike.isSelected = state == MarkwonOperationHelper.LikeState.DOWN
        tvLike.alpha = if (tvLike.isSelected) 1f else 0.6f
        tvDislike.alpha = if (tvDislike.isSelected) 1f else 0.6f
    }

    /** The answer page's extra tracking data (question, keyword, source). */
    private var extraDataMethod: (() -> Map<String, String>)? = null

    fun setExtraDataMethod(method: (() -> Map<String, String>)?) {
        extraDataMethod = method
    }

    fun setCopyButtonVisible(visible: Boolean) {
        tvCopy.visibility = if (visible) VISIBLE else GONE
    }

    fun setShareVisible(visible: Boolean) {
        tvShare.visibility = if (visible) VISIBLE else GONE
    }

    fun setShareEnabled(enabled: Boolean) {
        tvShare.isEnabled = enabled
        // A disabled share button is dimmed to 0.4. setOnShareClickListener also checks isEnabled
        // at tap time before calling its listener.
        tvShare.alpha = if (enabled) 1f else 0.4f
    }

    fun setSecurityRemark(text: String?, color: Int) {
        tvRemark.text = text.orEmpty()
        // setRemarkStyle also sets the colour, so whichever of the two methods runs last decides
        // it.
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
        // Regenerate, copy, share and the like pair are hidden and the remark stays. Nothing here
        // restores them, so the visibility setters are what bring them back.
        btns.forEach { it.visibility = GONE }
    }
}
