/*
 * A horizontal pair of icon buttons that lets the user rate one answer up or down; the current
 * rating lives in checkedType and the rated answer in messageId and traceId. A tap is ignored
 * while updateing is true or no messageId is set. Otherwise it reports a tracking event and
 * launches a background request that sets or cancels the rating. refreshStatus redraws both icons
 * from checkedType and mirrors the state into MarkwonOperationHelper's like cache keyed by
 * messageId. A dislike request can return feedback options, which are shown in a dialog on the
 * main thread; picking one launches a further background submission.
 */
package com.briretec.llm.assistant.main.feedback

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.briretec.client.usertrack.UserTrackHelper
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.utils.MarkwonOperationHelper
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.selvodor.base.DdtBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnswerLikesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val aiToolType: String = "QA_SEARCH_SUMMARY",
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Values for checkedType; any other number falls into the neutral branch of refreshStatus.
     */
    companion object {
        const val LIKES_TYPE_NULL = 0
        const val LIKES_TYPE_UP = 1
        const val LIKES_TYPE_DOWN = 2
    }

    /**
     * Every request coroutine is a child of this one scope, so cancelChildren in
     * onDetachedFromWindow stops them together while the scope stays usable for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private val likesUp: IconFont
    private val likesDown: IconFont

    internal val business = MtopBusiness()

    internal var messageId: String? = null
    internal var traceId: String? = null
    internal var checkedType = LIKES_TYPE_NULL
    /**
     * Both click handlers ignore taps while this is true, so only one request at a time is started
     * from a tap.
     */
    internal var updateing = false

    /**
     * Supplied by the host; its entries go into the tracking map first, so the fixed keys in
     * setTrackExp override any of the same name.
     */
    private var getExtraDataMethod: (() -> Map<String, String>)? = null

    fun setExtraDataMethod(method: (() -> Map<String, String>)?) {
        getExtraDataMethod = method
    }

    /**
     * Points both ids at the same answer but neither clears checkedType nor redraws, so callers
     * follow it with setCheckedType to show the stored rating.
     */
    fun resetMessageId(messageId: String?) {
        this.messageId = messageId
        this.traceId = messageId
    }

    /**
     * Clears the rating only when the id really changes; because resetMessageId already copies the
     * id into traceId, a following resetTraceId with that same value leaves the highlight as it
     * is.
     */
    fun resetTraceId(traceId: String?) {
        if (this.traceId != traceId) {
            this.traceId = traceId
            checkedType = LIKES_TYPE_NULL
            refreshStatus()
        }
    }

    /**
     * Takes any Int without checking; for example 5 renders both icons neutral and removes the
     * cache entry.
     */
    fun setCheckedType(check: Int) {
        checkedType = check
        refreshStatus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A recycled or scrolled-off view keeps its requests; only a destroyed page's are cancelled.
        if ((context as? Activity)?.isDestroyed == true) {
            scope.coroutineContext.cancelChildren()
            updateing = false
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The 16dp gap is set only as the up icon's end margin, so it separates the two icons
        // without padding the right edge.
        val spaceDp = dp2px(16)

        likesUp = IconFont(context).apply {
            val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.marginEnd = spaceDp
            params.gravity = Gravity.CENTER
            layoutParams = params

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            // Enlarges the tappable area by 3dp around the 18dp glyph.
            expandTouchView(this, dp2px(3))
        }

        likesDown = IconFont(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            expandTouchView(this, dp2px(3))
        }

        addView(likesUp)
        addView(likesDown)

        // Toggle logic: when checkedType is UP the tap cancels the like; in any other state,
        // including DOWN, it sends a like.
        likesUp.click(1000) {
            if (!messageId.isNullOrEmpty() && !updateing) {
                reportLikeClk(if (checkedType == LIKES_TYPE_UP) "CANCEL_LIKE" else "LIKE")
                updateing = true
                if (checkedType == LIKES_TYPE_UP) {
                    requestLikesUpCancel()
                } else {
                    requestLikesUp()
                }
            }
        }

        // Mirror of the up handler: DOWN sends a dislike cancel; NULL or UP sends a dislike, whose
        // reply may open the option dialog.
        likesDown.click(1000) {
            if (!messageId.isNullOrEmpty() && !updateing) {
                reportLikeClk(if (checkedType == LIKES_TYPE_DOWN) "CANCEL_DISLIKE" else "DISLIKE")
                if (checkedType == LIKES_TYPE_DOWN) {
                    requestLikesDownCancel()
                } else {
                    requestLikesDown()
                }
            }
        }
    }

    // Walks up the view hierarchy; null when no ChatAnswerView ancestor exists
    private fun findChatAnswerView(): ChatAnswerView? {
        var view = this as View
        // Stops at the first ChatAnswerView parent, or breaks when a parent is not a View, as at
        // the root of the window.
        while (view.parent != null && view.parent !is ChatAnswerView) {
            view = view.parent as? View ?: break
        }
        return view.parent as? ChatAnswerView
    }

    /**
     * Each branch sets text and color on both icons, so no earlier highlight survives; only the
     * chosen icon turns theme green.
     */
    internal fun refreshStatus() {
        when (checkedType) {
            LIKES_TYPE_UP -> {
                MarkwonOperationHelper.addLikeCatchData(
                    messageId.orEmpty(),
                    MarkwonOperationHelper.LikeState.UP
                )

                likesUp.text = likesUp.context.resources.getString(R.string.ah_aic_iconfont_like)
                likesUp.setTextColor(
                    ContextCompat.getColor(
                        likesUp.context,
                        R.color.ah_aic_color_theme_green
                    )
                )
                likesDown.text = likesDown.context.resources.getString(R.string.ah_aic_iconfont_dislike)
                likesDown.setTextColor(
                    ContextCompat.getColor(
                        likesDown.context,
                        R.color.token_text_primary
                    )
                )
            }

            LIKES_TYPE_DOWN -> {
                MarkwonOperationHelper.addLikeCatchData(
                    messageId.orEmpty(),
                    MarkwonOperationHelper.LikeState.DOWN
                )

                likesUp.text = likesUp.context.resources.getString(R.string.ah_aic_iconfont_like)
                likesUp.setTextColor(
                    ContextCompat.getColor(
                        likesUp.context,
                        R.color.token_text_primary
                    )
                )
                likesDown.text = likesDown.context.resources.getString(R.string.ah_aic_iconfont_dislike)
                likesDown.setTextColor(
                    ContextCompat.getColor(
                        likesDown.context,
                        R.color.ah_aic_color_theme_green
                    )
                )
            }

            else -> {
                MarkwonOperationHelper.removeLikeCatchData(messageId.orEmpty())

                likesUp.text = likesUp.context.resources.getString(R.string.ah_aic_iconfont_like)
                likesUp.setTextColor(
                    ContextCompat.getColor(
                        likesUp.context,
                        R.color.token_text_primary
                    )
                )
                likesDown.text = likesDown.context.resources.getString(R.string.ah_aic_iconfont_dislike)
                likesDown.setTextColor(
                    ContextCompat.getColor(
                        likesDown.context,
                        R.color.token_text_primary
                    )
                )
            }
        }
    }

    /**
     * Later puts replace earlier keys, so the answer view's params override page params and "type"
     * always carries this click's value.
     */
    private fun reportLikeClk(likeType: String) {
        trackClicked(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_like_clk",
            spm = "a2jk0e.qa.like.clk"
        ) {
            putAll(context.getPageTrackParams())
            this@AnswerLikesView.findChatAnswerView()?.let {
                putAll(it.trackParams)
            }
            put("type", likeType)
        }
    }

    private fun requestLikesUp() {
        updateing = true
        // The flag is already set by the click handler; setting it here keeps it set when this
        // method is reached another way.
        scope.launch {
            withContext(Dispatchers.IO) { requestLikesUpSuspend() }
        }
    }

    private fun requestLikesUpCancel() {
        updateing = true
        scope.launch {
            withContext(Dispatchers.IO) { requestLikesUpCancelSuspend() }
        }
    }

    private fun requestLikesDown() {
        scope.launch {
            withContext(Dispatchers.IO) {
                // The reply's feedback contents are handed to showOption on the main thread
                // because it builds and shows a dialog.
                val result = sendLikesDown(this@AnswerLikesView)
                withContext(Dispatchers.Main) {
                    showOption(result.data?.feedbackContents.orEmpty())
                }
            }
        }
    }

    private fun requestLikesDownCancel() {
        updateing = true
        scope.launch {
            withContext(Dispatchers.IO) { sendLikesDownCancel() }
        }
    }

    /**
     * LinkedHashMap keeps insertion order; extras go in first, then spm, available_num and type,
     * which win over extras of the same name.
     */
    internal fun setTrackExp(type: String, availableNum: String) {
        val map = LinkedHashMap<String, String>()
        getExtraDataMethod?.invoke()?.let {
            map.putAll(it)
        }

        map["spm"] = "a2jk0e.task.send_vip.succ"
        map["available_num"] = availableNum
        map["type"] = type

        UserTrackHelper.custom(
            "/BrireTecMall.ali_dr.task",
            "/BrireTecMall.ali_dr.task_send_vip_succ",
            "",
            "",
            map
        )
    }

    /**
     * Blank entries are dropped, so ["", "Wrong", ""] yields one option, and an all-blank or empty
     * list shows no dialog; the host context must be a DdtBaseActivity for the cast below.
     */
    internal fun showOption(optionList: List<String>) {
        val optionData = mutableListOf<OptionItem>()
        optionList.forEach { item ->
            if (!TextUtils.isEmpty(item)) {
                optionData.add(OptionItem(item, false))
            }
        }

        if (optionData.isNotEmpty()) {
            LikesOptionSelectDialog(
                (context as DdtBaseActivity).supportFragmentManager,
                optionData
            ) { dialog, selectedOptionItem ->
                dialog?.dismiss()
                // Set before launching so further taps are ignored while the chosen option is
                // submitted.
                updateing = true
                scope.launch {
                    withContext(Dispatchers.IO) { submitDislikeFeedback(selectedOptionItem) }
                }
            }.show()
        }
    }
}
