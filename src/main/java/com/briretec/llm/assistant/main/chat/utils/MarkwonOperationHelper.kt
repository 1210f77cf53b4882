/*
 * Builds and shows a floating menu of actions for one chat message card, and keeps a per-message
 * like or dislike state. show() picks the entries from the card kind, the message state, the error
 * code, whether the view is a TextView and whether the user is logged in. It stores them in the
 * shared mItemKeyData list and inflates one row each into a DynamicBubblePopupWindow placed at the
 * touch point. Copy, select and share rows call host callbacks registered through the chained
 * setters. Like and dislike rows send requests in MainScope coroutines, and successful replies
 * update mLikeCatchData, which sets the icon colours the next time the menu opens. Everything
 * lives in one object, so the callbacks, the entry list and the like cache are shared by every
 * caller until they are replaced or clear() runs.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.client.usertrack.UserTrackHelper
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.component.DynamicBubblePopupWindow
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.feedback.LikesOptionSelectDialog
import com.briretec.llm.assistant.main.feedback.OptionItem
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.selvodor.base.DdtBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object MarkwonOperationHelper {

    /**
     * 点赞状态
     */
    enum class LikeState(val value: String) {
        /**
         * Kept per message id in mLikeCatchData, so one message holds at most one of UP or DOWN at
         * a time.
         */
        UP("点赞"), DOWN("点踩")
    }

    /**
     * One menu row. The colour and text fields are resource ids resolved when the row is inflated.
     * A row with isEnable false is drawn at half alpha, but a click still runs its action and
     * keeps the popup open.
     */
    data class ListOperationItemData(
        val iconFontTextId: Int,
        val iconFontColor: Int,
        val desc: String,
        val textColor: Int,
        val isEnable: Boolean = true,
        val action: (() -> Unit)? = null
    )

    /**
     * Emptied at the start of both branches of show() and rebuilt, so it only ever holds the rows
     * of the latest menu.
     */
    private val mItemKeyData = mutableListOf<ListOperationItemData>()

    /**
     * Host callbacks shared by all menus. A later setter call replaces the earlier one for every
     * caller, and while one is null its row only dismisses the popup.
     */
    private var textCopyAction: (() -> Unit)? = null
    private var textSelectionAction: (() -> Unit)? = null
    private var shareAction: (() -> Unit)? = null
    private var likeAction: (() -> Unit)? = null

    /**
     * 点赞反馈状态记录
     */
    private val mLikeCatchData by lazy { mutableMapOf<String, LikeState>() }

    /**
     * Each setter returns the object so calls can be chained, e.g. setTextCopyAction {
     * }.setShareAction { }.
     */
    fun setTextCopyAction(action: () -> Unit): MarkwonOperationHelper {
        textCopyAction = action
        return this
    }

    fun setTextSelectionAction(action: () -> Unit): MarkwonOperationHelper {
        textSelectionAction = action
        return this
    }

    fun setShareAction(action: () -> Unit): MarkwonOperationHelper {
        shareAction = action
        return this
    }

    fun setLikeAction(action: () -> Unit): MarkwonOperationHelper {
        likeAction = action
        return this
    }

    /**
     * Each show() assigns a new window here, and the row click handlers dismiss whatever window
     * this field holds when they run.
     */
    @SuppressLint("StaticFieldLeak")
    private var popWindow: DynamicBubblePopupWindow? = null

    /**
     * 配置是否显示 问答卡片 底部功能按钮。以下错误码底部按钮不显示：[FAIL_BIZ_QA_RISK\_\*]
     */
    private fun isShowBottomButton(errCode: String): Boolean = !errCode.startsWith("FAIL_BIZ_QA_RISK")

    /**
     * @param rawX 屏幕绝对坐标X
     * @param rawY 屏幕绝对坐标Y
     */
    fun show(
        mContext: Context,
        view: View,
        messageId: String,
        type: OperationType,
        state: AIMessageState,
        errCode: String,
        rawX: Int,
        rawY: Int
    ) {
        // Question card rows: copy always; select text only for a TextView; share only when logged
        // in, and enabled only once the message is Finished.
        if (type == OperationType.QUERY_TYPE) {
            // 我的提问 卡片
            mItemKeyData.clear()
            mItemKeyData.add(ListOperationItemData(
                iconFontTextId = R.string.ah_aic_iconfont_copy_new2,
                iconFontColor = R.color.token_text_primary,
                desc = "复制",
                textColor = R.color.token_text_primary,
                action = QueryCopyAction()
            ))

            if (view is TextView) {
                mItemKeyData.add(ListOperationItemData(
                    iconFontTextId = R.string.ah_aic_iconfont_select_text,
                    iconFontColor = R.color.token_text_primary,
                    desc = "选取文字",
                    textColor = R.color.token_text_primary,
                    action = QuerySelectTextAction()
                ))
            }

            if (DoctorInfoCacheManager.getInstance().isLogin) {
                // 未登录时不显示分享按钮
                mItemKeyData.add(ListOperationItemData(
                    iconFontTextId = R.string.ah_aic_iconfont_share_new2,
                    iconFontColor = R.color.token_text_primary,
                    desc = "分享",
                    textColor = R.color.token_text_primary,
                    isEnable = state is AIMessageState.Finished,
                    action = QueryShareAction(state)
                ))
            }
        } else {
            // AI回答 卡片
            mItemKeyData.clear()

            val isStateFinished = state is AIMessageState.Finished
            val isStateStopped = state is AIMessageState.Canceled

            // Canceled and eligible Failed states pass this check but add nothing, because the
            // like, dislike and copy rows need Finished. For example, Failed with a
            // FAIL_BIZ_QA_RISK code gives only select text (for a TextView), share (if logged in,
            // disabled) and feedback.
            if (isStateFinished || isStateStopped || (state is AIMessageState.Failed && isShowBottomButton(errCode))) {
                if (isStateFinished) {
                    mItemKeyData.add(ListOperationItemData(
                        iconFontTextId = R.string.ah_aic_iconfont_like,
                        iconFontColor = if (mLikeCatchData[messageId] == LikeState.UP) {
                            R.color.ah_aic_color_theme_green
                        } else {
                            R.color.token_text_primary
                        },
                        desc = "点赞",
                        textColor = R.color.token_text_primary,
                        action = LikeAction(messageId, mContext)
                    ))
                    mItemKeyData.add(ListOperationItemData(
                        iconFontTextId = R.string.ah_aic_iconfont_dislike,
                        iconFontColor = if (mLikeCatchData[messageId] == LikeState.DOWN) {
                            R.color.ah_aic_color_theme_green
                        } else {
                            R.color.token_text_primary
                        },
                        desc = "点踩",
                        textColor = R.color.token_text_primary,
                        action = DislikeAction(messageId, mContext)
                    ))
                    mItemKeyData.add(ListOperationItemData(
                        iconFontTextId = R.string.ah_aic_iconfont_copy_new2,
                        iconFontColor = R.color.token_text_primary,
                        desc = "复制",
                        textColor = R.color.token_text_primary,
                        action = AnswerCopyAction()
                    ))
                }
            }

            // This row and the rows below are added for every answer state, including ones that
            // skipped the block above.
            if (view is TextView) {
                mItemKeyData.add(ListOperationItemData(
                    iconFontTextId = R.string.ah_aic_iconfont_select_text,
                    iconFontColor = R.color.token_text_primary,
                    desc = "选取文字",
                    textColor = R.color.token_text_primary,
                    action = AnswerSelectTextAction()
                ))
            }

            if (DoctorInfoCacheManager.getInstance().isLogin) {
                // 未登录时不显示分享按钮
                mItemKeyData.add(ListOperationItemData(
                    iconFontTextId = R.string.ah_aic_iconfont_share_new2,
                    iconFontColor = R.color.token_text_primary,
                    desc = "分享",
                    textColor = R.color.token_text_primary,
                    isEnable = isStateFinished,
                    action = AnswerShareAction(state)
                ))
            }

            mItemKeyData.add(ListOperationItemData(
                iconFontTextId = R.string.ah_aic_iconfont_feedback,
                iconFontColor = R.color.token_text_primary,
                desc = "用户反馈",
                textColor = R.color.token_text_primary,
                action = FeedbackAction()
            ))
        }

        // The popup is built on the top activity of the page stack, wrapped with the app theme,
        // not on mContext. The anchor below uses the same activity's decor view.
        val currentActivity = PageStack.getInstance().topActivity //获取当前 Activity 的上下文
        val themedContext = ThemeManager.wrapThemedContext(currentActivity) // 使用 ThemeManager 封装主题上下文
        popWindow = DynamicBubblePopupWindow(themedContext).apply {
            setContentContainer(R.layout.lay_ah_aic_vertical_list_operation)
            // If the content child is null, no rows are added, yet the popup is still shown.
            getContentChild()?.run {
                val llList = findViewById<LinearLayout>(R.id.ll_list)

                mItemKeyData.forEach { item ->
                    val layoutItem = LayoutInflater.from(llList.context).inflate(
                        R.layout.lay_ah_aic_vertical_list_operation_item,
                        llList, false
                    )

                    val ifIcon = layoutItem.findViewById<IconFont>(R.id.if_icon)
                    val tvDesc = layoutItem.findViewById<TextView>(R.id.tv_desc)

                    // Icon text is a font glyph string resource, and the colours are read from
                    // resources at inflation time, so later theme changes do not recolour open
                    // rows.
                    ifIcon.text = ifIcon.context.resources.getString(item.iconFontTextId)
                    ifIcon.setTextColor(ifIcon.context.resources.getColor(item.iconFontColor))

                    tvDesc.text = item.desc
                    tvDesc.setTextColor(tvDesc.context.resources.getColor(item.textColor))

                    if (!item.isEnable) {
                        ifIcon.alpha = 0.5f
                        tvDesc.alpha = 0.5f
                    } else {
                        ifIcon.alpha = 1f
                        tvDesc.alpha = 1f
                    }

                    llList.addView(layoutItem)

                    // Rows with no action, or enabled rows, close the popup before the action
                    // runs. A disabled row with an action leaves it open, and its action still
                    // runs; the share actions then do nothing, since they check Finished
                    // themselves.
                    layoutItem.click {
                        if (item.action == null || item.isEnable) {
                            popWindow?.dismiss()
                        }

                        item.action?.invoke()
                    }
                }
            }
        }
        // Touch coordinates are absolute screen values, and the window centres its bubble on that
        // point over the decor view.
        popWindow?.show(
            anchorView = PageStack.getInstance().topActivity.window.decorView,
            touchXOnScreen = rawX, touchYOnScreen = rawY,
            position = DynamicBubblePopupWindow.PositionEnum.CENTER
        )
    }

    /**
     * Resets only the like cache. The callbacks, the entry list and the popup reference stay as
     * they are.
     */
    fun clear() {
        mLikeCatchData.clear()
    }

    /**
     * Blank ids are never stored, so they and any id without a confirmed state give null.
     */
    fun getLikeState(messageId: String): LikeState? {
        if (messageId.isBlank()) {
            return null
        }
        return mLikeCatchData[messageId]
    }

    /**
     * Blank ids are ignored, so a message without an id never gets a like colour.
     */
    fun addLikeCatchData(messageId: String, state: LikeState) {
        if (messageId.isBlank()) {
            return
        }
        mLikeCatchData[messageId] = state
    }

    fun removeLikeCatchData(messageId: String) {
        if (messageId.isBlank()) {
            return
        }
        mLikeCatchData.remove(messageId)
    }

    enum class OperationType(val value: String) {
        QUERY_TYPE("query"),
        ANSWER_TYPE("answer")
    }

    /**
     * The lambda's receiver is handed to ReportLikeClkAction as the tracking parameter map, which
     * it fills with page parameters and the like type.
     */
    private fun reportLikeClk(likeType: String, context: Context) {
        trackClicked(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_like_clk",
            spm = "a2jk0e.qa.like.clk"
        ) { ReportLikeClkAction(context, likeType).invoke(this) }
    }

    /**
     * Page parameters are copied first, so the spm, available_num and type written after them
     * replace any page values with the same keys.
     */
    private fun setTrackExp(type: String, availableNum: String, context: Context) {
        val params = mutableMapOf<String, String>()
        params.putAll(context.getPageTrackParams())
        params["spm"] = "a2jk0e.task.send_vip.succ"
        params["available_num"] = availableNum
        params["type"] = type
        UserTrackHelper.custom("/BrireTecMall.ali_dr.task", "/BrireTecMall.ali_dr.task_send_vip_succ", "", "", params)
    }

    private val business: MtopBusiness by lazy { MtopBusiness() }
    /**
     * Requests launched on this scope resume on the main thread, which the dialog and cache
     * updates after each reply rely on.
     */
    private val scope: CoroutineScope by lazy { MainScope() }
    private val aiToolType: String by lazy { "QA_SEARCH_SUMMARY" }

    /**
     * Empty strings are dropped. If none remain, no dialog opens and no tag request is sent. The
     * cast is only reached from callers that checked the context is a DdtBaseActivity.
     */
    private fun showOption(optionList: List<String>, messageId: String, context: Context, likeState: LikeState) {
        val options = mutableListOf<OptionItem>()
        optionList.forEach {
            if (!TextUtils.isEmpty(it)) {
                options.add(OptionItem(it, false))
            }
        }
        if (options.isNotEmpty()) {
            val activity = context as DdtBaseActivity
            // With options A, B, C, picking B gives tag 2. Picking nothing, or a value not found
            // (indexOfFirst gives -1, plus 1 is 0), gives 0.
            LikesOptionSelectDialog(activity.supportFragmentManager, options) { dialog, selected ->
                dialog?.dismiss()
                // The reason goes to the server by its 1-based place in the offered list; none picked cancels a dislike.
                val tagId = selected.firstOrNull()?.let { pick -> options.indexOfFirst { it.content == pick } + 1 } ?: 0
                ShowOptionCallback(messageId, context, likeState).invoke(tagId)
            }.show()
        }
    }

    private fun requestLikesUp(
        messageId: String,
        context: Context
    ) {
        // A null reply does nothing. The cache changes only on success, but the options dialog and
        // tracking run whenever data is present, even if isSuccess is false.
        scope.launch {
            business.getLikesUp(messageId)?.let { networkModel ->
                if (networkModel.isSuccess) {
                    addLikeCatchData(messageId, LikeState.UP)
                }
                networkModel.data?.run {
                    if (showOptions.isNullOrEmpty().not() && context is DdtBaseActivity) {
                        showOption(showOptions!!, messageId, context, LikeState.UP)
                    }
                    setTrackExp("thumbsUp", availableNum, context)
                }
            }
        }
    }

    /**
     * The cache entry is removed only if it is still UP. Cancel and new requests run as separate
     * coroutines and can finish in either order, so a newer confirmed DOWN is not wiped.
     */
    private fun requestLikesUpCancel(messageId: String) {
        scope.launch {
            business.getLikesUpCancel(messageId)?.let { networkModel ->
                if (networkModel.isSuccess && mLikeCatchData[messageId] == LikeState.UP) {
                    removeLikeCatchData(messageId)
                }
            }
        }
    }

    // 点踩
    private fun requestLikesDown(
        messageId: String,
        context: Context
    ) {
        // Same flow as requestLikesUp, with the DOWN state and the dislike request.
        scope.launch {
            business.getLikesDown(messageId)?.let { networkModel ->
                if (networkModel.isSuccess) {
                    addLikeCatchData(messageId, LikeState.DOWN)
                }
                networkModel.data?.run {
                    if (showOptions.isNullOrEmpty().not() && context is DdtBaseActivity) {
                        showOption(showOptions!!, messageId, context, LikeState.DOWN)
                    }
                    setTrackExp("thumbsDowm", availableNum, context)
                }
            }
        }
    }

    /**
     * Guarded the same way as requestLikesUpCancel, so a like confirmed meanwhile survives this
     * cancel.
     */
    private fun requestLikesDownCancel(messageId: String) {
        scope.launch {
            business.getLikesDownCancel(messageId)?.let { networkModel ->
                if (networkModel.isSuccess && mLikeCatchData[messageId] == LikeState.DOWN) {
                    removeLikeCatchData(messageId)
                }
            }
        }
    }

    /**
     * 我的提问：复制文字
     */
    private class QueryCopyAction : () -> Unit {
        /**
         * Both card kinds share the one copy callback; the host decides what text it copies.
         */
        override fun invoke() {
            textCopyAction?.invoke()
        }
    }

    /**
     * 我的提问：选取文字
     */
    private class QuerySelectTextAction : () -> Unit {
        override fun invoke() {
            textSelectionAction?.invoke()
        }
    }

    /**
     * 我的提问：分享
     */
    private class QueryShareAction(val state: AIMessageState) : () -> Unit {
        /**
         * Shares only a Finished message. Otherwise the click does nothing, since the disabled row
         * also keeps the popup open.
         */
        override fun invoke() {
            if (state is AIMessageState.Finished) {
                shareAction?.invoke()
            }
        }
    }

    /**
     * AI最终回答的内容：点赞
     */
    private class LikeAction(val messageId: String, val context: Context) : () -> Unit {
        /**
         * Toggle based on the cached, server-confirmed state: a like already confirmed is
         * cancelled; otherwise any confirmed dislike is cancelled and a like is sent and tracked.
         * The launches return at once, so likeAction runs before any reply arrives.
         */
        override fun invoke() {
            if(mLikeCatchData[messageId] == LikeState.UP) {
                //取消点赞
                requestLikesUpCancel(messageId)
            }else{
                //取消点踩
                if (mLikeCatchData[messageId] == LikeState.DOWN) {
                    requestLikesDownCancel(messageId)
                }
                // 点赞
                requestLikesUp(messageId, context)
                reportLikeClk("thumbsUp", context)
            }
            likeAction?.invoke()
        }
    }

    /**
     * AI最终回答的内容：点踩
     */
    private class DislikeAction(val messageId: String, val context: Context) : () -> Unit {
        /**
         * Mirror of LikeAction: cancels a confirmed dislike; otherwise it cancels any confirmed
         * like, sends a dislike and tracks it. It then calls likeAction before the replies.
         */
        override fun invoke() {
            if(mLikeCatchData[messageId] == LikeState.DOWN) {
                //取消点踩
                requestLikesDownCancel(messageId)
            }else{
                //取消点赞
                if (mLikeCatchData[messageId] == LikeState.UP) {
                    requestLikesUpCancel(messageId)
                }
                //点踩
                requestLikesDown(messageId, context)
                reportLikeClk("thumbsDown", context)
            }
            likeAction?.invoke()
        }
    }

    /**
     * AI最终回答的内容：复制
     */
    private class AnswerCopyAction : () -> Unit {
        override fun invoke() {
            textCopyAction?.invoke()
        }
    }

    /**
     * AI最终回答的内容：选取文字
     */
    private class AnswerSelectTextAction : () -> Unit {
        /**
         * Shares the select text callback with the question card; the row exists only when the
         * pressed view is a TextView.
         */
        override fun invoke() {
            textSelectionAction?.invoke()
        }
    }

    /**
     * AI最终回答的内容：分享
     */
    private class AnswerShareAction(val state: AIMessageState) : () -> Unit {
        override fun invoke() {
            // The share row is disabled unless the answer is Finished, and this check makes the
            // click a no-op in that case.
            if (state is AIMessageState.Finished) {
                shareAction?.invoke()
            }
        }
    }

    /**
     * AI最终回答的内容：用户反馈
     */
    private class FeedbackAction : () -> Unit {
        /**
         * Has no body, so choosing the feedback row only closes the popup.
         */
        override fun invoke() {
        }
    }

    /**
     * Page parameters are written both before and after like_type, so a page value under that key
     * would replace it. The popup flag is always "0" for this click event.
     */
    private class ReportLikeClkAction(val context: Context, val likeType: String): (MutableMap<String, String>) -> Unit {
        override fun invoke(trackParams: MutableMap<String, String>) {
            trackParams.putAll(context.getPageTrackParams())
            trackParams.put("like_type", likeType)
            trackParams.putAll(context.getPageTrackParams())
            trackParams.put("like_unlike_choice_popup_show", "0")
        }
    }

    private class ShowOptionCallback(val messageId: String, val context: Context, val likeState: LikeState): (Int)->Unit {
        override fun invoke(tagId: Int) {
            // After a dislike, zero cancels it; any other value goes to the server as the tag id with
            // the like or dislike it follows, and tracking runs only when that call succeeds with data.
            val isLike = likeState == LikeState.UP
            if (tagId == 0) {
                // A zero tag after a like does nothing, while after a dislike it sends a dislike
                // cancel.
                if (!isLike) requestLikesDownCancel(messageId)
            }else {
                // The tag request matches the original choice. Tracking sends the click event with
                // status "1", the tag id and the fixed tool type, then the task exposure with the
                // returned available number.
                scope.launch {
                    (if (isLike) business.getLikesUpTag(messageId, tagId)
                    else business.getLikesDownTag(messageId, tagId))?.let { networkModel ->
                        if (!networkModel.isSuccess || networkModel.data == null) {
                            return@launch
                        }
                        networkModel.data?.let {
                            UserTrackHelper.custom("/BrireTecMall.ali_dr.qa", "/BrireTecMall.ali_dr.qa_like_clk", "a2jk0e.qa.like_unlike.clk",
                                "", mapOf("like_type" to if (isLike) "thumbsUp" else "thumbsDown", "like_unlike_status" to "1", "tag_id" to tagId.toString(), "aiToolType" to aiToolType))
                            setTrackExp(if (isLike) "thumbsUp" else "thumbsDowm", it.availableNum, context)
                        }
                    }
                }
            }
        }

    }
}
