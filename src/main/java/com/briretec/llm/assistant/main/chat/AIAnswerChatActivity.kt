/*
 * Runs a question-and-answer chat screen: a RecyclerView of user and AI messages fed by
 * AIAnswerChatViewModel, an input bar for text, hold-to-talk voice and photos, and a select mode
 * for sharing chosen rounds. onCreate hands the session, share and voice extras to the view model,
 * then builds the views, registers the LiveData observers and only then acts on the intent, so the
 * observers exist before any load or send starts. Page, selection and history-load state reach the
 * UI through those observers, which switch loading and error views, icon alpha and the select bar.
 * Scroll events drive the scroll-to-bottom button, loading of older and newer history, and a
 * floating copy of the select checkbox that sticks under the title bar. Window-level touch
 * handling closes the keyboard or panel and detects pulls at either end of the list. Tracking
 * events are de-duplicated per message id with two sets.
 */
package com.briretec.llm.assistant.main.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.AHVoiceWaveView
import com.briretec.llm.assistant.component.AlbumPanelView
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.component.PanelHostLayout
import com.briretec.llm.assistant.component.SlidingPanelContentView
import com.briretec.llm.assistant.component.SlidingPanelView
import com.briretec.llm.assistant.component.VoiceRecordingOverlay
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.cache.ChunkImgInfoManager
import com.briretec.llm.assistant.main.chat.event.CloseHomeDrawerEvent
import com.briretec.llm.assistant.main.chat.layoutmanager.PreloadOffScreenDataLayoutManager
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPageState
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.chat.model.ChatSelectModeEnum
import com.briretec.llm.assistant.main.chat.model.HistoryLoadState
import com.briretec.llm.assistant.main.chat.model.MessageLoadType
import com.briretec.llm.assistant.main.chat.utils.SmartScrollHelper
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.share.ChatBottomShareView
import com.briretec.llm.assistant.main.share.RefImgCache
import com.briretec.llm.assistant.main.share.ScreenshotShareHelper
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.AiAnswerQuoteListBottomDialog
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.briretec.router.core.AHRouter
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONArray

@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    companion object {
        /**
         * handleIntent and onCreate read the same keys through identical string literals rather
         * than through these constants, so changing a key means changing both places.
         */
        const val EXTRA_KEYWORD = "keyword"
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_SHAREID = "shareId"
        const val EXTRA_SIGN = "sign"
        const val EXTRA_OSS_INFO_LIST = "ossInfoList"
        const val EXTRA_ASR_OSS_KEY_LIST = "asrOssKeyList"
        const val EXTRA_ASR_USED = "asrUsed"
        const val EXTRA_VOICE_MODE = "isVoiceOpen"

        // 修改底部间隙
        @JvmStatic
        private fun applyBottomInset(v: View, insets: WindowInsets): WindowInsets {
            val top = insets.stableInsetBottom.toInt()
            v.updatePadding(
                left = v.paddingLeft,
                top = v.paddingTop,
                right = v.paddingRight,
                bottom = top
            )
            return insets
        }
    }
    /**
     * The three lateinit fields below are assigned in initViews, so any method that touches them
     * must run after initViews in onCreate.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var inputView: ChatInputView
    lateinit var adapter: ChatMessageAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * handleAsrText drops every recognition result unless this is true, and clears it again on the
     * final result.
     */
    var isSendVoice = false
    /**
     * Holds the real checkbox that updateFloatSelectPosition made INVISIBLE while ivFloatSelect
     * stands in for it. It is nulled on every path that hides the floating copy, and
     * syncFloatSelectDrawable copies its drawable when the selection count changes.
     */
    private var currentStickySourceView: ImageView? = null
    /**
     * Set when a float update is queued and cleared by updateFloatSelectAction, so many scroll
     * callbacks within one animation frame cause only one layout pass over the list.
     */
    private var floatSelectDirty = false
    /**
     * Arms the pull detection in dispatchTouchEvent for one gesture. It is cleared after the first
     * move past the touch slop, so each gesture triggers at most one history load.
     */
    private var isPullUpTracked = false
    /**
     * Remembers the last value passed to setGlobalStreaming, so adapter.enableShare runs only when
     * the streaming state actually flips.
     */
    private var isStreamingGlobally = false
    /**
     * Raw screen Y of the last ACTION_DOWN; dispatchTouchEvent compares each ACTION_MOVE against
     * it.
     */
    private var touchStartY = 0f

    /**
     * The overlay is built on the first hold-to-talk long press, and its send and cancel callbacks
     * are bound to this activity.
     */
    val voiceOverlay by lazy {
        VoiceRecordingOverlay(this).apply {
            onSend = SendVoiceCallback(this@AIAnswerChatActivity)
            onCancel = CancelVoiceCallback(this@AIAnswerChatActivity)
        }
    }

    /**
     * Although lazy, this controller is created in onCreate by the preload call. It is paused by
     * onPause and by most input and album callbacks, and destroyed in onDestroy.
     */
    val asrController by lazy {
        AsrInputController(AIAnswerChatActivityAsrInputBridge(this)).apply {
            onVolumeChangedListener = AIAnswerChatActivityAsrPowerListener(this@AIAnswerChatActivity)
        }
    }

    private val ifShare by lazy { findViewById<IconFont>(R.id.if_share) }
    val clSelectTitle by lazy { findViewById<ConstraintLayout>(R.id.cl_select_title) }
    private val tvSelectTitle by lazy { findViewById<TextView>(R.id.tv_select_title) }
    private val tvSelectCancel by lazy { findViewById<TextView>(R.id.tv_select_cancel) }
    val flTitle by lazy { findViewById<FrameLayout>(R.id.fl_title) }
    private val ifNewConversation by lazy { findViewById<IconFont>(R.id.if_new_conversation) }
    private val ivScrollToBottom by lazy { findViewById<ImageView>(R.id.iv_scroll_to_bottom) }
    private val llError by lazy { findViewById<View>(R.id.ll_error) }
    private val flLoading by lazy { findViewById<View>(R.id.fl_loading) }
    private val tvRefresh by lazy { findViewById<View>(R.id.tv_refresh) }
    private val tvError by lazy { findViewById<TextView>(R.id.tv_error) }
    private val clMemberToast by lazy { findViewById<View>(R.id.cl_member_toast) }
    private val tvTip by lazy { findViewById<TextView>(R.id.tv_tip) }
    private val tvTipOperation by lazy { findViewById<TextView>(R.id.tv_tip_operation) }
    private val ivTip by lazy { findViewById<IconFont>(R.id.iv_tip) }
    val vChatShare by lazy { findViewById<ChatBottomShareView>(R.id.v_chat_share) }
    private val ivAllSelect by lazy { findViewById<ImageView>(R.id.iv_all_select) }
    private val tvAllSelect by lazy { findViewById<TextView>(R.id.tv_all_select) }
    val ivFloatSelect by lazy { findViewById<ImageView>(R.id.iv_float_select) }
    private val panelHost by lazy { findViewById<PanelHostLayout>(R.id.panel_host) }
    private val slidingPanel by lazy { findViewById<SlidingPanelView>(R.id.sliding_panel) }
    private val panelContent by lazy { findViewById<SlidingPanelContentView>(R.id.panel_content) }
    private val albumPanel by lazy { findViewById<AlbumPanelView>(R.id.album_panel) }

    // 截图分享
    private val screenshotHelper by lazy {
        // recyclerView.width is read once, when the helper is first used, so later width changes
        // are not passed to it.
        ScreenshotShareHelper(this, recyclerView.width, screenshotScope)
    }
    private val screenshotScope by lazy {
        // With SupervisorJob, a failing screenshot coroutine does not cancel its siblings.
        // onDestroy cancels the whole scope.
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    /**
     * Main-looper handler that carries only the delayed read-valid exposure.
     * removeCallbacksAndMessages(null) is called both when a new first token arrives and in
     * onDestroy.
     */
    private val trackHandle = Handler(Looper.getMainLooper())
    /**
     * Message ids whose first-token exposure has been reported, so a message streaming many
     * updates reports only once.
     */
    private var firstTokenExpMsg = mutableSetOf<String>()
    /**
     * Message ids whose request event was sent by reportRequest, so a repeated MessageCreated
     * state for the same id is not reported twice.
     */
    private var qaRequestReportedMap = mutableSetOf<String>()
    /**
     * The flag is cleared before the update runs, so a scroll that happens during or after this
     * frame can queue the next update.
     */
    private val updateFloatSelectAction = Runnable {
        floatSelectDirty = false
        updateFloatSelectPosition()
    }

    /**
     * Scratch list that updateFloatSelectPosition clears and refills on every call; it is never
     * read anywhere else.
     */
    private val allSelects by lazy { mutableListOf<SelectInfo>() }

    /** 退出选择模式并恢复标题栏、输入框和选择相关视图 */
    private fun cancelSelectMode() {
        // restoreAllSelectViewsVisibility, called below, reads the adapter's pager mode, so it
        // must run after adapter.exitSelectMode for the visible checkboxes to take the visibility
        // of the new mode.
        clSelectTitle.visibility = View.GONE
        flTitle.visibility = View.VISIBLE
        vChatShare.visibility = View.GONE
        inputView.visibility = View.VISIBLE
        // 退出选择态
        adapter.exitSelectMode()
        adapter.mSelectMessageIds.clear()
        viewModel.setSelectMode(ChatSelectModeEnum.NO_SELECT)
        // 重置全选按钮
        ivAllSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
        // 恢复所有选择相关UI
        restoreAllSelectViewsVisibility()
        // 重置粘性选择按钮
        currentStickySourceView = null
        // The floating copy is hidden here directly, without waiting for the next scroll-driven
        // update.
        ivFloatSelect.visibility = View.GONE
    }

    /**
     * Called with partial and final recognition results. Example: a blank partial result is
     * ignored, a blank final result shows the "no speech recognized" toast, and non-blank text is
     * forwarded to the input view; in each case a final result turns isSendVoice off.
     */
    fun handleAsrText(text: String, isEnd: Boolean) {
        if (!isSendVoice) return
        if (text.isBlank()) {
            if (isEnd) toast("未识别到语音内容")
        } else {
            inputView.handleAsrText(text)
        }
        // After the final result, later callbacks are dropped until isSendVoice is set again for
        // the next recording.
        if (isEnd) isSendVoice = false
    }

    /**
     * Reacts only to the first-load part of the state; loads of older or newer pages do not change
     * the loading or error views here.
     */
    private fun handleHistoryLoadState(state: HistoryLoadState) {
        when (state.firstLoadState) {
            HistoryLoadState.FirstLoadState.LoadStart -> {
                flLoading.isVisible = true
            }

            HistoryLoadState.FirstLoadState.LoadSuccess -> {
                llError.isVisible = false
                flLoading.isVisible = false
            }

            HistoryLoadState.FirstLoadState.LoadFailure -> {
                llError.isVisible = true
                flLoading.isVisible = false
            }

            // LoadNot leaves both views as they are.
            HistoryLoadState.FirstLoadState.LoadNot -> {}
        }
    }

    /**
     * The branches are tried in a fixed order: a share link (share id and sign both present), then
     * a history session, then a new question from the keyword extra. The keyword only matters when
     * the first two are absent. asrUsed is set afterwards from the "asrUsed" extra, and it is true
     * only for a case-insensitive "true".
     */
    private fun handleIntent() {
        val query = intent.getStringExtra("keyword")
        val source = intent.getStringExtra("source") ?: "other"
        // Missing, blank or malformed image JSON becomes an empty list, so sendMessage always
        // receives a non-null list.
        val ossInfoList: List<ChatOssInfo> =
            intent.getStringExtra("ossInfoList")?.takeIf { it.isNotBlank() }?.let { json ->
                try {
                    GsonHelper.getInstance().parseArray(json, ChatOssInfo::class.java)
                } catch (e: Exception) {
                    emptyList()
                }
            } ?: emptyList()
        // Unlike the image list, the ASR key list becomes null rather than empty when it is
        // missing, blank, malformed or an empty array.
        val asrOssKeyList: List<String>? =
            intent.getStringExtra("asrOssKeyList")?.takeIf { it.isNotBlank() }?.let { json ->
                try {
                    GsonHelper.getInstance().parseArray(json, String::class.java)?.takeIf { it.isNotEmpty() }
                } catch (e: Exception) {
                    null
                }
            }
        if (!viewModel.mShareId.isNullOrBlank() && !viewModel.mSign.isNullOrBlank()) {
            viewModel.loadShareData(activity)
        } else if (!viewModel.historySessionId.isNullOrBlank()) {
            viewModel.loadHistorySession()
        } else if (!query.isNullOrEmpty()) {
            // Posting to the RecyclerView delays the send until after onCreate returns. By then
            // initTrackParams has filled trackParams, which the MessageCreated report reads.
            recyclerView.post {
                viewModel.sendMessage(query, source, ossInfoList, asrOssKeyList)
            }
        }
        // 设置 asrUsed 标志
        viewModel.asrUsed = intent.getStringExtra("asrUsed")?.toBoolean() ?: false
    }

    /**
     * The mode set by the selection observer decides the direction: ALL_SELECT clears the
     * selection, and any other mode selects everything.
     */
    private fun clickSelectAll() {
        if (viewModel.selectMode == ChatSelectModeEnum.ALL_SELECT) {
            // 取消全选
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_session_share_select_all",
                spm = "a2jk0e.qa.session_share_select_all") {
                // When unselecting, this event is built before clearAllSelect, so message_id_list
                // still lists the ids that are about to be unselected.
                putAll(trackParams.mapValues { it.value.orEmpty() })
                put("message_id_list", JSONArray(viewModel.selectMessageId).toString())
                put("select_type", "unselect_all")
                put("globalTraceIdList", toJsonString(viewModel.getAllFinishedMessage().map {
                    (it.state as? AIMessageState.Finished)?.globalTraceId
                }.filterNotNull()))
            }
            // This clears the selection; the selection observer then moves the mode back to
            // NO_SELECT or PART_SELECT.
            viewModel.clearAllSelect()
        } else {
            // 全选
            viewModel.setAllSelect(true) {
                // Tracking runs in the completion callback, so selectMessageId already holds the
                // ids selected by setAllSelect.
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_session_share_select_all",
                    spm = "a2jk0e.qa.session_share_select_all") {
                    putAll(trackParams.mapValues { it.value.orEmpty() })
                    put("message_id_list", JSONArray(viewModel.selectMessageId).toString())
                    put("select_type", "select_all")
                    // Each selected server id is matched to an AI message in the adapter, and only
                    // Finished ones contribute a trace id; ids with no match are dropped by
                    // mapNotNull.
                    put("globalTraceIdList", toJsonString(viewModel.selectMessageId.mapNotNull { messageId ->
                        ((adapter.getMessages().find {
                            (it as? ChatMessage.AIMessage)?.serverMessageId == messageId
                        } as? ChatMessage.AIMessage)?.state as? AIMessageState.Finished)?.globalTraceId
                    }))
                }
            }
        }
    }

    /**
     * Thin wrapper; formatting and copying are done by viewModel.formatContent with this activity
     * passed as the context.
     */
    private fun copyToClipboard(messageId: String, content: String?, keywords: String?) {
        viewModel.formatContent(messageId, content, keywords, this)
    }

    /**
     * Only scrolls the content down, never up, and only when the user query is laid out and its
     * top lies above the RecyclerView's top padding.
     */
    private fun ensureQueryVisible(userMessagePosition: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val userVh = lm.findViewByPosition(userMessagePosition) ?: return
        val queryView = userVh.findViewById<View>(R.id.cl_query) ?: return
        val queryLoc = IntArray(2)
        val rvLoc = IntArray(2)
        queryView.getLocationOnScreen(queryLoc)
        recyclerView.getLocationOnScreen(rvLoc)
        // Both positions are screen coordinates, so their difference gives the query top inside
        // the list, translation and parents included.
        val queryTopInRv = queryLoc[1] - rvLoc[1]
        val padding = recyclerView.paddingTop
        // Example: list at screen y 200 with paddingTop 40 and query at screen y 220 gives
        // queryTopInRv 20, so dy is 20 and scrollBy(0, -20) moves the query down to the padding
        // line.
        if (queryTopInRv < padding) {
            val dy = padding - queryTopInRv
            recyclerView.scrollBy(0, -dy)
        }
    }

    /**
     * Reports the first-token exposure once per message id, then starts a 20-second timer for the
     * valid-read exposure of that message.
     */
    private fun exposureFirstToken(
        messageId: String,
        msgType: MessageLoadType,
        globalTraceId: String?
    ) {
        // The set check makes this idempotent, because handlePageState calls it on every Streaming
        // state.
        if (!firstTokenExpMsg.contains(messageId)) {
            firstTokenExpMsg.add(messageId)
            trackExposure(
                pageName(),
                "/BrireTecMall.ali_dr.qa_ai_summary_first_token_exp",
                spm = "a2jk0e.qa.ai_summary_first_token.exp"
            ) {
                putAll(trackParams.mapValues { it.value.orEmpty() })
                put("message_id", messageId)
                put("msg_send_type", msgType.type)
                put("question_id", messageId)
                put("globalTraceId", globalTraceId ?: "")
            }
            // This cancels any pending read-valid report for an earlier message, so only the
            // newest message that started streaming can reach the 20-second report.
            trackHandle.removeCallbacksAndMessages(null)
            // 20 秒后若页面仍在，上报有效阅读曝光
            trackHandle.postDelayed({
                // Removed in onDestroy; this also skips the report once the page is destroyed.
                if (!isDestroyed) {
                    // The trace id and message type are captured when the timer is posted, not
                    // read again when it fires.
                    trackExposure(
                        pageName(),
                        "/BrireTecMall.ali_dr.qa_read_valid_exp",
                        spm = "a2jk0e.qa.read_valid.exp"
                    ) {
                        putAll(trackParams.mapValues { it.value.orEmpty() })
                        put("message_id", messageId)
                        put("msg_send_type", msgType.type)
                        put("question_id", messageId)
                        put("globalTraceId", globalTraceId ?: "")
                    }
                }
            }, 20_000L)
        }
    }
    /**
     * Read from ShareUtils on every access, so a change in the share switch takes effect at the
     * next share.
     */
    private val screenshotShareEnable: Boolean
        get() = ShareUtils.getEnableShare()

    /**
     * Idle and the else branch switch the adapter's share state through setGlobalStreaming.
     * Streaming only dims the icons and reports the first token, while Error and MessageCreated
     * touch neither the icons nor the streaming flag.
     */
    private fun handlePageState(state: ChatPageState) {
        when (state) {
            is ChatPageState.Idle -> {
                // The 300 ms delay lets the list lay out the changed message before
                // isLatestAIMessageOverflow measures it.
                recyclerView.postDelayed({
                    updateScrollButtonVisibility()
                }, 300)
                // The share icon is shown at full opacity only when at least one AI answer has
                // finished; otherwise it stays at half.
                var alMsg = adapter.getMessages().find {
                    (it as? ChatMessage.AIMessage)?.state is AIMessageState.Finished
                } as? ChatMessage.AIMessage
                if (alMsg != null) {
                    ifShare.setAlpha(1f)
                } else {
                    ifShare.setAlpha(0.5f)
                }
                ifNewConversation.setAlpha(1f)
                setGlobalStreaming(false)
            }

            is ChatPageState.Streaming -> {
                recyclerView.postDelayed({
                    updateScrollButtonVisibility()
                }, 300)
                // The alpha checks skip redundant writes, because this branch runs on every
                // streamed update.
                if (ifShare.alpha != 0.5f) {
                    ifShare.setAlpha(0.5f)
                }
                if (ifNewConversation.alpha != 0.5f) {
                    ifNewConversation.setAlpha(0.5f)
                }
                // The call is deduplicated per messageId, so repeated Streaming states for one
                // answer report only once.
                exposureFirstToken(state.messageId, state.msgSendType, state.globalTraceId)
            }

            is ChatPageState.Error -> {
                Toast.makeText(this, state.message, Toast.LENGTH_SHORT).show()
            }

            is ChatPageState.MessageCreated -> {
                // 上报新的messageId
                reportRequest(
                    state.source,
                    state.messageId,
                    state.msgSendType,
                    state.query,
                    state.globalTraceId
                )
            }

            else -> {
                // Every state not matched above, such as the Retrieving state checked in the
                // scroll button handler, dims both icons and marks the page as streaming.
                ifShare.setAlpha(0.5f)
                ifNewConversation.setAlpha(0.5f)
                setGlobalStreaming(true)
            }
        }
    }

    /**
     * Recommended questions are sent with source "qa_recommend" and no images; the ASR key list is
     * left to sendMessage's own default.
     */
    private fun handleRecommendQuestionClick(question: String) {
        viewModel.sendMessage(question, "qa_recommend", emptyList())
    }

    private fun handleScreenshotShare(
        shareContent: ShareUtils.ShareContent,
        function: (shareType: ShareType) -> Unit,
    ) {
        // The provider is asked for counts and messages only when the helper needs them, so it
        // sees the selection as it is at that moment.
        val provider = object : ScreenshotShareHelper.ContentProvider {
            override fun getFinishedMessageCount(): Int = viewModel.totalFinishSize()

            override fun getSelectMessageCount(): Int = adapter.mSelectMessageIds.size

            override suspend fun getScreenshotMessages(): List<ChatMessage.AIMessage> {
                return viewModel.getScreenData()
            }
        }
        // Loading state goes into viewModel.pageLoading. The next two callbacks are deliberately
        // empty, and function receives the share type the user picked.
        screenshotHelper.execute(
            shareContent,
            provider,
            supportFragmentManager,
            { loading ->
                viewModel.pageLoading.value = loading
            },
            { _ -> },
            { },
            function
        )
    }

    /**
     * Has two entry paths. With isAllSelect, the adapter enters select mode and every answer is
     * selected, then the floating checkbox is placed. Otherwise only the last selected message is
     * shared: a click is tracked, select mode is entered with true, and the select bar replaces
     * the title bar and input view. Both paths then bind the bottom share view.
     */
    private fun handleShareAll(isAllSelect: Boolean = true) {
        if (isAllSelect) {
            //分享全文
            adapter.enterSelectMode()
            viewModel.setAllSelect {
                updateFloatSelectPosition()
            }
        } else {
            //分享单条
            val lastMsgId = adapter.mSelectMessageIds.lastOrNull() ?: ""
            trackClicked(
                this.pageName(),
                "/BrireTecMall.ali_dr.qa_query_share",
                spm = "a2jk0e.qa.query_share"
            ) {
                putAll(trackParams.mapValues { it.value.orEmpty() })
                put("message_id", lastMsgId)

                val keyword = intent.getStringExtra("keyword") ?: ""
                put("keyword", keyword)

                val alMsg = adapter.getMessages().filterIsInstance<ChatMessage.AIMessage>()
                    .find { it.serverMessageId == lastMsgId }
                // Only the Retrieving, Answering and Finished states carry a trace id; every other
                // state reports an empty one.
                val trackId = when (val state = alMsg?.state) {
                    is AIMessageState.Retrieving -> state.globalTraceId
                    is AIMessageState.Answering -> state.globalTraceId
                    is AIMessageState.Finished -> state.globalTraceId
                    else -> null
                }
                put("globalTraceId", trackId ?: "")
            }
            // The title and input views are swapped here, and cancelSelectMode swaps them back.
            adapter.enterSelectMode(true)
            clSelectTitle.isVisible = true
            flTitle.isGone = true
            inputView.isVisible = false
            vChatShare.isVisible = true
            // The float update is posted so it measures the checkbox rows after enterSelectMode
            // has laid them out.
            if (adapter.getOpenFloatSelect()) {
                recyclerView.post {
                    updateFloatSelectPosition()
                }
            }
        }
        // The enabled flag is computed once, at bind time, from the selection as it is then. Both
        // the error path and the dismiss callback leave select mode.
        ShareUtils.bindShareDialogWithScreenshot(
            vChatShare,
            !adapter.mSelectMessageIds.isEmpty(),
            { shareType ->
                viewModel.pageLoading.postValue(true)
                viewModel.requestShareInfo(
                    selectMsgId = viewModel.selectMessageId,
                    onSuccess = { shareContent ->
                        if (screenshotShareEnable) {
                            // On the screenshot path, select mode is left only when the user
                            // actually picks the screenshot type; other share types keep the
                            // selection.
                            handleScreenshotShare(shareContent) {
                                if (it == ShareType.SHARE_SCREENSHOT) {
                                    cancelSelectMode()
                                }
                            }
                        } else {
                            cancelSelectMode()
                            ShareUtils.shareClick(shareContent, shareType, this)
                        }
                        viewModel.clearShareExpand()
                    },
                    onError = { msg ->
                        cancelSelectMode()
                        msg?.toast()
                    })
            },
            {
                cancelSelectMode()
            }
        )
    }

    /**
     * The view model's pre-check runs first; when it fails, its message is shown as a toast and no
     * select mode is entered.
     */
    fun handleShareClick(isAllSelect: Boolean = true) {
        // 分享前置检查
        val (result, msg) = viewModel.checkShareAvailable()
        if (!result) {
            msg.toast()
            return
        }
        handleShareAll(isAllSelect)
    }
    /**
     * All observers are bound to this activity's lifecycle, so they stop delivering when it is
     * destroyed. They are registered after initViews, because several of them write to views and
     * to the adapter created there.
     */
    @SuppressLint("SetTextI18n")
    private fun initObservers() {
        // 观察选择数量变化
        viewModel.selectLiveData.observe(this) { selectCount ->
            if (selectCount > 0) {
                tvSelectTitle.text = "已选择${selectCount}轮对话"
                vChatShare.setItemState(ChatBottomShareView.ShareItemState.ENABLE_CLICK)
            } else {
                tvSelectTitle.text = "已选择0轮对话"
                vChatShare.setItemState(ChatBottomShareView.ShareItemState.NO_ENABLE_CLICK)
            }
            // The total is read again on each change. The mode follows the count, for example 3
            // finished answers with 2 selected gives PART_SELECT, 3 gives ALL_SELECT and 0 gives
            // NO_SELECT; clickSelectAll then uses this mode to pick its direction.
            val totalCount = viewModel.totalFinishSize()
            when (selectCount) {
                totalCount -> {
                    viewModel.setSelectMode(ChatSelectModeEnum.ALL_SELECT)
                    ivAllSelect.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                }
                0 -> {
                    viewModel.setSelectMode(ChatSelectModeEnum.NO_SELECT)
                    ivAllSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
                }
                else -> {
                    viewModel.setSelectMode(ChatSelectModeEnum.PART_SELECT)
                    ivAllSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
                }
            }
        }

        // 观察输入区域状态
        viewModel.inputState.observe(this) { state ->
            inputView.setInputState(state)
        }

        // 观察页面状态
        viewModel.pageState.observe(this) { state ->
            handlePageState(state)
        }

        // 观察滚动和动画事件
        viewModel.scrollAndAnimateEvent.observe(this) { messageId ->
            scrollToUserMessageAtTop(messageId)
        }

        // 观察历史会话加载状态
        viewModel.historyLoadState.observe(this) { state ->
            handleHistoryLoadState(state)
        }

        // 观察滚动事件
        viewModel.scrollToPositionEvent.observe(this) { pos ->
            layoutManager.scrollToPositionWithOffset(pos, 0)
        }

        // Uses the same smooth smart scroll as the scroll-to-bottom button.
        viewModel.scrollToBottomEvent.observe(this) { scrollToBottom() }

        // 观察备注托底浮层事件
        viewModel.remarkEvent.observe(this) { text ->
            if (text.length > 0) viewModel.showMemberToast(clMemberToast, tvTip, tvTipOperation, ivTip, text)
        }
    }

    /**
     * trackParams is filled here and then merged into almost every event on this page, so it has
     * to be set before the first event fires.
     */
    private fun initTrackParams() {
        trackParams["source"] = intent.getStringExtra("source") ?: ""
        // Font levels map as 2 to extra_large and 1 to larger; any other level, including unknown
        // ones, counts as standard.
        addTrackParam("font_size", when (FontScaleManager.getLevel()) {
            2 -> "extra_large"
            1 -> "larger"
            else -> "standard"
        })
        
        // 如果是历史会话，设置sessionId
        val historySessionId = viewModel.historySessionId
        // This seeds the id for a history session. The observer below then overwrites it each time
        // the view model publishes a new session id, and onPause refreshes it as well.
        if (!historySessionId.isNullOrBlank()) {
            trackParams["session_id"] = historySessionId
        }
        // 观察当前会话ID的变化
        viewModel.currentSessionId.observe(this) { newSessionId ->
            trackParams["session_id"] = newSessionId
        }
    }

    /**
     * Order matters here: the panel host and album panel are wired before the input view binds to
     * the host, and the adapter and layout manager exist before setupRecyclerView attaches them.
     * The adapter callbacks are installed only after viewModel.adapter is set.
     */
    private fun initViews() {
        panelHost.attachKeyboard(this)
        panelHost.bindPanelView(slidingPanel)
        albumPanel.bindSlidingPanel(slidingPanel, panelContent)
        // 直接返回原 insets，不额外处理
        albumPanel.setOnApplyWindowInsetsListener { _, insets -> insets }

        recyclerView = findViewById(R.id.rv_messages)
        inputView = findViewById(R.id.chat_input_view)
        inputView.bindPanelHostView(panelHost)

        adapter = ChatMessageAdapter()
        // The custom layout manager is stored as a LinearLayoutManager, so the position and scroll
        // helpers in this class work through that base type.
        layoutManager = PreloadOffScreenDataLayoutManager(this)
        setupRecyclerView()
        // Posted so it runs after the first layout, when the list has a height to scroll within.
        recyclerView.post { scrollToBottom() }

        // A new conversation is refused while the page is not Idle, while the user-select prompt
        // is shown, or while a benefit reminder is due; a reminder opens its router target
        // instead.
        ifNewConversation.click {
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_new.clk", spm = "a2jk0e.qa.new.clk", paramsBuilder = { putAll(trackParams.mapValues { v -> v.value.orEmpty() }) })
            // Check if the current page is idle
            if (viewModel.pageState.value != ChatPageState.Idle) {
                toast("内容生成中，请稍后")
                return@click
            }
            if (UserSelectHelper.checkAndShow()) {
                return@click
            }
            if (CatchUtils.getBenefitInfo()?.shouldRemind == true) {
                open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
                return@click
            }
            // The drawer-close event is posted before the portal is opened, and the transition
            // animation is switched off afterwards.
            EventBus.getDefault().post(CloseHomeDrawerEvent())
            open("/main/portal")
            overridePendingTransition(0, 0); //不要动画
        }
        // The refresh button retries the history load first and the share load second; when
        // neither id is present, a tap does nothing.
        tvRefresh.apply {
            visibility = View.VISIBLE
            click {
                when {
                    !viewModel.historySessionId.isNullOrBlank() -> {
                        viewModel.loadHistorySession()
                    }
                    !viewModel.mShareId.isNullOrBlank() && !viewModel.mSign.isNullOrBlank() -> {
                        viewModel.loadShareData(getActivity())
                    }
                }
            }
        }
        tvError.text = "加载失败，刷新一下重试"

        // The view model keeps a reference to the adapter until onDestroy clears it.
        viewModel.adapter = adapter

        setupAdapterCallbacks()
        setupInputCallbacks()

        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }

        // The share icon starts INVISIBLE for signed-out users, and the login-success event makes
        // it visible again.
        ifShare?.also { r ->
            if (!DoctorInfoCacheManager.getInstance().isLogin) r.visibility = View.INVISIBLE
            r.click(1000) {
                inputView.hideKeyboard()
                // Entering select mode and selecting user messages are both wrapped in
                // SecureTaskHelper.secureExecute.
                SecureTaskHelper.secureExecute(this) {
                    viewModel.enterSelectMode()
                    viewModel.selectUserMessage()
                }
            }
        }

        tvSelectCancel.expandTouchView(15.dp2px())
        tvSelectCancel.click {
            cancelSelectMode()
        }
        ivAllSelect.expandTouchView(4.dp2px())
        ivAllSelect.click {
            clickSelectAll()
        }
        tvAllSelect.expandTouchView(4.dp2px())
        tvAllSelect.click {
            clickSelectAll()
        }

        setupScrollToBottomButton()
    }
    /**
     * Decides whether the newest AI answer extends past the visible area, which is the condition
     * for showing the scroll-to-bottom button.
     */
    private fun isLatestAIMessageOverflow(): Boolean {
        val aiPos = adapter.findLatestAIMessagePosition()
        if (aiPos < 0) return false
        val itemView = layoutManager.findViewByPosition(aiPos)
        // A detached item counts as overflowing only when it lies below the last visible item; an
        // item above the first visible one does not.
        if (itemView == null) {
            // Item not laid out: it overflows only if it lies below the last visible item
            return aiPos > layoutManager.findLastVisibleItemPosition()
        }
        val chatAnswerView = itemView.findViewById<ChatAnswerView>(R.id.chat_answer_view) ?: return false
        // A negative value is treated as not measured and means no overflow.
        val markdownBottom = chatAnswerView.markdownBottomInWindow
        if (markdownBottom < 0) return false
        val rvLocation = IntArray(2)
        recyclerView.getLocationInWindow(rvLocation)
        val recyclerViewTop = rvLocation[1]
        val recyclerViewBottom = recyclerViewTop + recyclerView.height
        // Example: list top at window y 100, height 1000 and paddingBottom 150 give a safeBottom
        // of 950, so a markdown bottom at 980 overflows and one at 940 does not.
        val safeBottom = recyclerViewBottom - recyclerView.paddingBottom
        return markdownBottom > safeBottom
    }

    private fun setupRecyclerView() {
        adapter.setRecycleViewHeight(recyclerView.height)
        recyclerView.run {
            // Without an item animator, item changes are applied with no animation.
            itemAnimator = null
            setItemViewCacheSize(5) // Cache more Views to reduce rebinding
            this.layoutManager = this@AIAnswerChatActivity.layoutManager
            adapter = this@AIAnswerChatActivity.adapter
        }
    }

    /**
     * Compares raw screen coordinates with the view's screen bounds, edges included on all four
     * sides.
     */
    private fun isTouchInsideView(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val tapX = event.rawX.toInt()
        val tapY = event.rawY.toInt()

        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height

        return tapX in left..right && tapY in top..bottom
    }

    /**
     * Determine whether the current touch point hits the tv_user_chat text area
     */
    private fun isTouchOnUserChatView(rawX: Int, rawY: Int): Boolean {
        // The raw touch point is converted into RecyclerView coordinates so findChildViewUnder can
        // locate the message row under it.
        val rvMessages = findViewById<RecyclerView>(R.id.rv_messages) ?: return false
        val locationRv = IntArray(2)
        rvMessages.getLocationOnScreen(locationRv)
        val childX = (rawX - locationRv[0]).toFloat()
        val childY = (rawY - locationRv[1]).toFloat()
        val child = rvMessages.findChildViewUnder(childX, childY) ?: return false
        val tvUserChat = child.findViewById<View>(R.id.tv_user_chat) ?: return false

        val rect = Rect()
        // The global visible rect covers only the on-screen part of the text, so a touch on a
        // clipped area does not count as a hit.
        tvUserChat.getGlobalVisibleRect(rect)
        return rect.contains(rawX, rawY)
    }

    /**
     * Opens the quote list for a tapped citation, but only on finished answers. refTagList entries
     * are cut at their first colon to get document sorts: tags "3:1" and "5:2" give {"3","5"}, and
     * only references with those sorts are kept. If the tapped sort is not among them, nothing
     * happens. Each kept reference then gets its chunk and image info filled before the dialog
     * opens.
     */
    internal fun onClickSubscriptReference(
        currentMessage: ChatMessage.AIMessage,
        sort: String,
        index: Int,
        refTagList: Set<String>,
        chunkInfo: ChunkInfoData?,
    ) {
        log("onClickReference: index=$index, sort=$sort, refTagList=$refTagList", TAG)
        if (currentMessage.state !is AIMessageState.Finished) {
            return
        }
        // An entry without a colon is kept whole, because split returns the entire string as its
        // first element.
        val docIdList = refTagList.map { tag -> tag.split(":")[0] }.toSet()
        val citationFilterList = currentMessage.references?.filter { it.sort in docIdList }
        val referenceDocs = citationFilterList?.find { it.sort == sort }
        if (referenceDocs == null) {
            return
        }
        // These fields are written on the message's own reference objects, so they are cleared
        // first to drop values left by an earlier tap.
        citationFilterList?.forEach { item ->
            item.chunkInfo = null
            item.chunk = null
            item.translateChunk = null
            val chunkData = currentMessage.chunkData
            // When the tapped chunk has an image, every kept reference gets the chunk with the
            // tapped id from the finished chunk list, or null if it is not there.
            if (!chunkInfo?.imageUrl.isNullOrBlank()) {
                val finishedItem = currentMessage.state as AIMessageState.Finished
                item.chunkInfo =
                    finishedItem.chunkList?.find { chunkInfo?.id == it.id }
            }
            // Chunk text is looked up only when the answer has both original content and
            // citations, with the citation map keyed by the reference's docId.
            if (!chunkData?.originalContent.isNullOrEmpty() && !chunkData?.citations.isNullOrEmpty()) {
                val eventMap = chunkData!!.citations!![item.docId]
                if (eventMap != null) {
                    item.chunk = MarkdownReferenceChunkUtils.findChunk(chunkData.originalContent!!, sort, index, eventMap)
                    // Fallback for references still without image info: the found chunk's id is
                    // looked up in the finished chunk list, and the result is used only if it has
                    // an image URL.
                    if (item.chunkInfo == null && item.chunk != null) {
                        if (!item.chunk!!.chunkId.isNullOrBlank()) {
                            val finishedItem = currentMessage.state as AIMessageState.Finished
                            finishedItem.chunkList?.find {
                                item.chunk!!.chunkId == it.id
                            }?.let {
                                if (!it.imageUrl.isNullOrBlank()) {
                                    item.chunkInfo = it
                                }
                            }
                        }
                    }
                }
            }
        }
        // The non-null assertion holds here because referenceDocs was found in this same list.
        showQuoteListDialog(currentMessage, citationFilterList!!, sort)
    }

    private fun onShareClick(
        shareType: ShareType,
        shareContent: ShareUtils.ShareContent,
    ) {
        log("onShareClick: ${shareType.value}")
        if (shareType == ShareType.SHARE_SCREENSHOT) {
            handleScreenshotShare(shareContent) {
                onShareClick(it, shareContent)
            }
        }
        trackClicked(
            page = pageName(),
            arg1 = "/BrireTecMall.ali_dr.qa_ai_summary_share_wx_clk",
            spm = "a2jk0e.qa.ai_summary_share.clk",
            paramsBuilder = {
                putAll(trackParams.mapValues { it.value.orEmpty() })
                put("type", shareType.value)
                put("message_id_list", JSONArray(viewModel.selectMessageId).toString())
                if (!shareContent.originUrl.isNullOrEmpty()) {
                    put("share_url", shareContent.originUrl.toString())
                }
                activity?.intent?.getStringExtra("originUri")?.let {
                    put("url", "exampleapp://page.example${it}")
                }
                put(
                    "globalTraceIdList",
                    viewModel.getAllFinishedMessage().mapNotNull { (it.state as? AIMessageState.Finished)?.globalTraceId }.toJsonString(),
                )
            },
        )

        if (shareType == ShareType.SHARE_WX_COPY ||
            shareType == ShareType.SHARE_SCREENSHOT ||
            shareType == ShareType.SHARE_IMG_WX
        ) {
            return
        }
        cancelSelectMode()
    }

    /**
     * Coalesces float updates: only the first call in a frame posts the action, and the rest
     * return until the action clears the flag.
     */
    private fun postUpdateFloatSelect() {
        if (floatSelectDirty) return
        floatSelectDirty = true
        recyclerView.postOnAnimation(updateFloatSelectAction)
    }

    /**
     * Sends the request event once per message id. asrUsed is reset on every call, duplicates
     * included, so it describes only the first message created after a voice input.
     */
    private fun reportRequest(
        source: String,
        messageId: String,
        msgType: MessageLoadType,
        keyword: String,
        globalTraceId: String? = null,
    ) {
        if (!qaRequestReportedMap.contains(messageId)) {
            qaRequestReportedMap.add(messageId)

            trackClicked(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.qa_request",
                spm = "a2jk0e.qa.request.0",
                paramsBuilder = {
                    putAll(trackParams.mapValues { it.value.orEmpty() })
                    put("message_id", messageId)
                    put("msg_send_type", msgType.type)
                    put("question_id", messageId)
                    put("source", source)
                    put("keyword", keyword)
                    put("globalTraceId", globalTraceId ?: "")
                    put("has_audio", if (viewModel.asrUsed) "1" else "0")
                    put("img_count", (viewModel.currentStreamingMsg?.chatImageInfoList?.size ?: 0).toString())
                },
            )
        }
        // The reset happens outside the duplicate check, so a repeated MessageCreated state also
        // clears the flag.
        viewModel.asrUsed = false
    }

    /**
     * 恢复所有问答框的选择框显示
     */
    private fun restoreAllSelectViewsVisibility() {
        // VISIBLE in select mode, otherwise GONE; this also undoes the INVISIBLE that
        // updateFloatSelectPosition puts on the sticky checkbox.
        val visibility = if (adapter.getMChatPagerModeEnum() == ChatPagerModeEnum.SELECT_MODE)
            android.view.View.VISIBLE
        else
            android.view.View.GONE

        // Only attached children are updated, so rows that bind later take their visibility from
        // the adapter.
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val holder = recyclerView.getChildAt(i)
            val chatAnswerView = holder.findViewById<com.briretec.llm.assistant.main.chat.view.ChatAnswerView>(R.id.chat_answer_view)
            chatAnswerView?.querySelectView?.visibility = visibility
            chatAnswerView?.answerSelectView?.visibility = visibility
        }
    }

    /**
     * Every "go to bottom" action in this class goes through this smooth scroll.
     */
    private fun scrollToBottom() {
        SmartScrollHelper.smartScrollToBottom(recyclerView, smooth = true)
    }

    /**
     * 滚动到用户消息，确保完整的问答对完全可见
     */
    private fun scrollToUserMessageAtTop(userMessagePosition: Int) {
        // Out-of-range positions are ignored, including the -1 an unknown message would give.
        if (userMessagePosition < 0 || userMessagePosition >= adapter.itemCount) {
            return
        }
        
        // 等待 RecyclerView 布局完成
        recyclerView.post {
            // 延迟一小段时间，确保新消息已经添加并完成布局
            recyclerView.postDelayed({
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return@postDelayed
                
                // 尝试立即找到用户消息 item
                val userMessageView = layoutManager.findViewByPosition(userMessagePosition)
                
                // When the row is laid out, it is scrolled so its top meets the top padding.
                // Otherwise scrollToPositionWithOffset jumps there first. In both cases
                // ensureQueryVisible corrects the result after 150 ms.
                if (userMessageView != null) {
                    // 视图已存在，精确计算位置并滚动
                    val userMessageTop = userMessageView.top
                    val paddingTop = recyclerView.paddingTop
                    // Example: a row top of 620 with paddingTop 40 gives a smooth scroll of 580
                    // px.
                    val scrollDistance = userMessageTop - paddingTop
                    
                    // Offsets of one pixel or less are left alone, so rounding does not start a
                    // new scroll.
                    if (Math.abs(scrollDistance) > 1) {
                        recyclerView.smoothScrollBy(0, scrollDistance)
                        // 滚动完成后，再次确保用户消息和 AI 消息都完全可见
                        recyclerView.postDelayed({
                            // The 150 ms delay lets the smooth scroll mostly settle before the
                            // query position is checked.
                            ensureQueryVisible(userMessagePosition)
                        }, 150)
                    } else {
                        // 已经在正确位置，确保 AI 消息也可见
                        ensureQueryVisible(userMessagePosition)
                    }
                } else {
                    // item 未加载，先滚动到该位置
                    layoutManager.scrollToPositionWithOffset(userMessagePosition, recyclerView.paddingTop)
                    // 等待滚动完成和布局完成
                    recyclerView.postDelayed({
                        // 使用 ensureQueryVisible 确保完整的问答对可见
                        ensureQueryVisible(userMessagePosition)
                    }, 150)
                }
            }, 50) // 延迟50ms，等待消息添加和布局完成
        }
    }

    /**
     * 精确滚动用户消息到顶部
     * 使用更精确的计算，确保用户消息完全对齐到 RecyclerView 的顶部
     */
    private fun scrollUserMessageToTopPrecise(userMessageView: View, layoutManager: LinearLayoutManager) {
        val userMessageTop = userMessageView.top
        val paddingTop = recyclerView.paddingTop
        
        // 计算用户消息相对于 RecyclerView 顶部的实际位置
        val actualPosition = userMessageTop - paddingTop
        
        // 如果位置偏差大于1px，进行精确调整
        if (Math.abs(actualPosition) > 1) {
            recyclerView.scrollBy(0, actualPosition)
            
            // 再次检查，确保精确对齐
            recyclerView.post {
                val updatedUserMessageView = layoutManager.findViewByPosition(
                    layoutManager.getPosition(userMessageView)
                )
                if (updatedUserMessageView != null) {
                    val finalTop = updatedUserMessageView.top - paddingTop
                    if (Math.abs(finalTop) > 1) {
                        // 还有偏差，再次调整
                        recyclerView.scrollBy(0, finalTop)
                    }
                }
            }
        }
    }

    /**
     * Tells the adapter to disable sharing while a reply is being produced and to enable it when
     * the page is idle.
     */
    private fun setGlobalStreaming(streaming: Boolean) {
        if (isStreamingGlobally == streaming) {
            return
        }
        isStreamingGlobally = streaming
        adapter.enableShare(!isStreamingGlobally)
    }

    /**
     * 为消息列表适配器注册各类点击与回调
     */
    @SuppressLint("SetTextI18n")
    private fun setupAdapterCallbacks() {
        // A finished answer passes only its id and the keyword. Canceled and failed answers also
        // pass traceId as the second argument, and other states copy nothing. An answer without a
        // messageId is skipped.
        adapter.setOnCopyClick { message, traceId, keyword ->
            val state = message.state
            if (state is AIMessageState.Finished) {
                state.messageId?.let {
                    copyToClipboard(it,  null,  keyword)
                }
            } else if (state is AIMessageState.Canceled) {
                state.messageId?.let {
                    copyToClipboard(it, traceId, keyword)
                }
            } else if (state is AIMessageState.Failed) {
                state.messageId?.let {
                    copyToClipboard(it, traceId, keyword)
                }
            }
        }

        adapter.setOnRegenerateClick { message ->
            viewModel.regenerateMessage(message)
        }
        // Same gates as the new-conversation button, in the same order: the user-select prompt
        // first, then the benefit reminder, and only then the question is sent.
        adapter.setOnRecommendClick { question, position ->
            val shouldRequest = UserSelectHelper.checkAndShow()
            if (shouldRequest) {
                return@setOnRecommendClick
            }
            val benefitInfo = CatchUtils.getBenefitInfo()
            if (benefitInfo?.shouldRemind == true) {
                val router = CatchUtils.getBenefitInfo()?.attribute?.router ?: ""
                router.open()
                return@setOnRecommendClick
            }
            handleRecommendQuestionClick(question)
        }
        // The keyboard is hidden before the share handler runs inside
        // SecureTaskHelper.secureExecute.
        adapter.setOnBottomShareClick {
            // 优先收起键盘，确保逻辑执行后交互状态正确
            inputView.hideKeyboard()
            SecureTaskHelper.secureExecute(this, action = AdapterShareClickHandler(this))
        }
        // Writing the count to selectLiveData triggers the selection observer in initObservers,
        // which updates the title, the share button and the select mode.
        adapter.setOnSelectNumCallBack {
            viewModel.selectLiveData.value = it
            if (adapter.getOpenFloatSelect()) {
                syncFloatSelectDrawable()
            }
        }

        adapter.setOnReferenceTagClick(OnClickSubscriptReferenceHandler(this))
        adapter.setOnExpendListener(DelayedScrollButtonUpdate(this))
        // Scrolls to the bottom after recommendations load only while the scroll-to-bottom button
        // is hidden.
        adapter.setOnRecommendLoadFinished {
            if (ivScrollToBottom.visibility != View.VISIBLE) {
                scrollToBottom()
            }
        }

        adapter.setCopyTableCallBack { ossPath, content -> TableCopyFormatter(ossPath, content.orEmpty()) }
        // Opens the full-table page through the router with the application context. Null values
        // are sent as empty strings, and session_id and source are taken from trackParams.
        adapter.setOpenTableFullCallBack { messageId, keyword, tableStr, title, traceId, quoteStr ->
            val application: Application = GlobalConfig.getApplication()
            val params = hashMapOf(
                "markWonTableStr" to tableStr,
                "tableTitle" to title,
                "messageId" to (messageId ?: ""),
                "session_id" to (trackParams.mapValues { it.value.orEmpty() }["session_id"] ?: ""),
                "keyword" to (keyword ?: ""),
                "source" to (trackParams.mapValues { it.value.orEmpty() }["source"] ?: ""),
                "globalTraceId" to (traceId ?: ""),
                "quoteStr" to (quoteStr ?: "")
            )
            AHRouter.open(application, "/chat/tableFull", params)
        }
    }

    /**
     * Lets the window extend into the short-edge display cutout. Android 9 and later use the
     * public attribute, 8.0 and 8.1 set the same field through reflection, and older versions are
     * left untouched.
     */
    private fun setupDisplayCutout() {
        val version = android.os.Build.VERSION.SDK_INT
        if (version >= Build.VERSION_CODES.P) {
            // Android 9.0+ 使用官方 API
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        } else if (version >= Build.VERSION_CODES.O) {
            // Android 8.0-8.1 使用反射方式
            try {
                val lp = window.attributes
                // If the field lookup or the write fails, the exception is printed and the window
                // attributes stay unchanged.
                val layoutInDisplayCutoutMode = WindowManager.LayoutParams::class.java.getField("layoutInDisplayCutoutMode")
                layoutInDisplayCutoutMode.set(lp, 1)
                window.attributes = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupInputCallbacks() {
        inputView.setVoiceMode(viewModel.mIsVoiceMode)
        inputView.onSendClick = setOnSendClick@{
            // Trimmed text that is still blank is not sent, and no tracking fires for it.
            val inputText = inputView.getInputText().trim()
            if (inputText.isBlank()) return@setOnSendClick
            trackClicked(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.qa_inputbox_send",
                spm = "a2jk0e.qa.inputbox.send",
                paramsBuilder = { }
            )
            // Closes whichever of panel or keyboard is open before the message is sent.
            if (panelHost.mode == PanelHostLayout.Mode.PANEL) {
                panelHost.hidePanel()
            } else if (panelHost.mode == PanelHostLayout.Mode.KEYBOARD) {
                inputView.hideKeyboard()
            }
            // The image list is taken before clearInput and reset run, so the images sent are the
            // ones selected at tap time.
            val images = ChatInfoCache.getSuccessAll().toMutableList()
            inputView.clearInput()
            inputView.reset()
            // Passes null instead of an empty list when no voice recording keys exist.
            val ossKeyList=asrController.asrFileManager.getAsrOssKeyList().takeIf { it.isNotEmpty() }
            viewModel.sendMessage(inputText, "qa_bar", images, ossKeyList)
            // report receives the same text that was sent, after sendMessage has been called.
            asrController.asrFileManager.report(inputText)

        }
        // Streaming is stopped first, then the stop click is tracked.
        inputView.onStopClick = {
            viewModel.stopStreaming()
            trackClicked(
                page = pageName(),
                arg1 = "/BrireTecMall.ali_dr.qa_ai_summary_stop_clk",
                spm = "a2jk0e.qa.ai_summary_stop.clk",
                paramsBuilder = { }
            )
        }

        // Pauses recognition and reloads the album panel's selection from ChatInfoCache with the
        // configured maximum image count. selectedCount is not used.
        inputView.onContentSizeCallBack = {selectedCount->
            asrController.pause()
            albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(), ChatInfoCache.getAll().map {
                it.imgLocalPath to it.imgLocalUri?.toUri()
            })
        }
        // Opening loads the current selection into the album panel, then swaps the keyboard for
        // the panel; closing gives focus back to the text field's soft input.
        inputView.onMultiModalClick = { isShow ->
            asrController.pause()
            if (isShow) {
                trackClicked(
                    page = "/BrireTecMall.ali_dr.pic",
                    arg1 = "/BrireTecMall.ali_dr.pic_img_select",
                    spm = "a2jk0e.pic.img.select",
                    paramsBuilder = { }
                )
                albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(), ChatInfoCache.getAll().map {
                    it.imgLocalPath to it.imgLocalUri?.toUri()
                })

                inputView.hideKeyboard()
                panelHost.showPanel()
            } else {
                inputView.getEdittext().showSoftInput()
            }
        }
        // With the panel already showing, the album only changes its expanded state. Otherwise the
        // selection is loaded first and the album is expanded.
        inputView.onPlaceholderClick = {
            asrController.pause()
            inputView.hideKeyboard()
            if (panelHost.mode == PanelHostLayout.Mode.PANEL) {
                albumPanel.expand(false)
            } else {
                // No panel open: sync the current selection, then expand
                albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(), ChatInfoCache.getAll().map {
                    it.imgLocalPath to it.imgLocalUri?.toUri()
                })
                albumPanel.expand(true)
            }
        }

        // Shown only tracks an exposure; hidden pauses recognition.
        inputView.onShowOperation = { showOperation ->
            if (showOperation){
                trackExposure(
                    page = "/BrireTecMall.ali_dr.qa_inter",
                    arg1 = "/BrireTecMall.ali_dr.qa_inter_exp",
                    spm = "a2jk0e.qa_inter.exp",
                    paramsBuilder = { },
                )
            }else{
                asrController.pause()
            }
        }
        // Sets the overlay style before showing it. The deep-breath variant has a zero-height
        // wave, no clipping or corners, a cancel threshold of 40 and the BIG style. The normal
        // variant sizes the wave from the input height minus 24.5 dp with an 18.5 dp side margin,
        // clips the top, uses 14 corners, a threshold of 20 and the SMALL style. Recognition
        // starts after the overlay is shown.
        inputView.onHoldTalkLongPress = {
            if (inputView.isDeepBreath()) {
                loge("--------->>>>> 大呼吸")
                voiceOverlay.apply {
                    setWaveHeightAndHorizontalMargin(0f, 0)
                    setWaveMarginBottom(0)
                    setCancelThreshold(40f)
                    setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.NONE)
                    setBackgroundCornerRadius(0f)
                    handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.BIG)
                    showVoiceOverlay(
                        anchorView = inputView.getShadowView(),
                        excludePaddingBottom = false
                    )
                }
            } else {
                voiceOverlay.apply {
                    setWaveHeightAndHorizontalMargin(
                        heightPx = inputView.height- 24.5f.dp2px(),
                        marginPx = (18.dp2px() + 0.5f.dp2px())
                            .toInt()
                    )
                    setWaveMarginBottom(0.5f.dp2px().toInt())
                    setCancelThreshold(20f)
                    setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.TOP)
                    setBackgroundCornerRadius(14f)
                    handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.SMALL)
                    showVoiceOverlay(
                        anchorView = inputView.getShadowView(), excludePaddingBottom = true
                    )
                }
            }
            asrController.handleVoiceClick()
        }
        // Finger movement and release are forwarded to the overlay, which decides between send and
        // cancel.
        inputView.onHoldTalkTouchMove = { offsetY, diffY ->
            voiceOverlay.updateTouch(offsetY, diffY)
        }
        inputView.onHoldTalkRelease = {
            voiceOverlay.handleOperationState()
        }

        inputView.onInputBoxClick = {
trackClicked(
    page=pageName(),
    arg1 = "/BrireTecMall.ali_dr.qa_search_clk",
    spm = "a2jk0e.qa.search.clk",
 paramsBuilder=   { }
)
        }

        // Album selection, upload confirmation and camera results all pause recognition and then
        // push the files into the input view.
        albumPanel.run {
            onSelectionChanged = {
                asrController.pause()
                inputView.syncFiles(it)
            }
            onConfirmUpload = {
                asrController.pause()
                inputView.syncFiles(it)
            }
            onTakeCamera = { fileMap, isSelected ->
                asrController.pause()
                inputView.setPhotoCallBack(fileMap)
            }
        }
        panelContent.run {
            setPhotoPathCallBack  {
                asrController.pause()
                inputView.setPhotoCallBack(it)
            }
            // The permission callback is empty, so the outcome of the request is not handled here.
            onPhotoClick = {
                asrController.pause()
                this@AIAnswerChatActivity.requestPermission(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) { }
            }
        }
    }

    /**
     * One scroll listener does four jobs in order: refreshes the scroll button, queues a float
     * update in float-select mode, asks for older or newer history near the ends, and forwards the
     * scroll to visible AI rows.
     */
    private fun setupScrollToBottomButton() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateScrollButtonVisibility()
                if (adapter.getOpenFloatSelect()){
                    postUpdateFloatSelect()
                }
                // 顶部加载更早的消息
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                // Fires on every upward scroll frame while item 0 or 1 is the first visible one.
                if (firstVisible <= 1 && dy < 0) { // dy < 0 表示向上滑动
                    viewModel.loadOlderHistory() // 调用增量加载
                }
                
                // 底部加载更新的消息
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // Example: with 20 items, a downward scroll with item 18 or 19 last visible
                // requests newer history.
                if (lastVisible >= adapter.itemCount - 2 && dy > 0) { // dy > 0 表示向下滑动
                    viewModel.loadNewerHistory()
                }

                // A first position of -1 means nothing is laid out, so the per-row loop is
                // skipped.
                if (firstVisible < 0) return
                for (pos in firstVisible..lastVisible) {
                    logd("onParentScroll:${recyclerView.scrollState}")
                    val holder = recyclerView.findViewHolderForAdapterPosition(pos)
                    (holder as? ChatMessageAdapter.AIMessageViewHolder)?.onParentScroll(recyclerView)
                }
            }
        })

        // In a history session that is neither streaming, retrieving nor loading new user data, a
        // fully loaded history scrolls to the bottom; otherwise the view model shows the cached
        // latest messages and jumps to them. In every other case the button simply scrolls to the
        // bottom.
        ivScrollToBottom.click {
            // 判断是否处于历史会话模式
            val isHistoryMode = viewModel.historySessionId.isNullOrBlank().not()

            if (isHistoryMode && viewModel.pageState.value !is ChatPageState.Streaming && viewModel.pageState.value !is ChatPageState.Retrieving && !viewModel.isLoadNewUserData()) {
                val loadState = viewModel.historyLoadState.value
                log("电梯按钮点击: isFullyLoaded=${loadState?.isFullyLoaded}, totalSize=${loadState?.totalSize}")
                // A null load state counts as not fully loaded and takes the jump path.
                if (loadState != null && loadState.isFullyLoaded) {
                    // 已加载到最后一条 → 滑动到底部
                    scrollToBottom()
                } else {
                    // 未加载到最后一条 → 展示缓存的最新消息并跳转
                    viewModel.showCachedLatestAndJump()
                }
                trackClicked(
                    pageName(),
                    "/BrireTecMall.ali_dr.qa_scroll_to_bottom.clk",
                    spm = "a2jk0e.qa.scroll_to_bottom.clk"
                ) {
                    putAll(trackParams.mapValues { it.value.orEmpty() })
                    put("is_fully_loaded", (loadState?.isFullyLoaded == true).toString())
                }
            } else {
                scrollToBottom()
            }
        }
    }

    /**
     * 弹出引用列表 BottomSheet
     * @param messageId 所属 AI 消息
     * @param references 全部引用列表
     * @param targetSort 目标 sort 值
     */
    private fun showQuoteListDialog(messageId: ChatMessage.AIMessage, references: List<MultiSearchItem>, targetSort: String) {
        // An empty list opens no dialog.
        if (references.isNullOrEmpty()) return
        // 找到 sort 在列表中的索引
        val initialIndex = references.indexOfFirst { it.sort == targetSort }.takeIf { it >= 0 } ?: -1
        AiAnswerQuoteListBottomDialog(
            references, this, supportFragmentManager, initialIndex
        ){
            // Builds the dialog's tracking parameters from trackParams, with the current session
            // id, when there is one, taking precedence over the stored one.
            trackParams.mapValues { it.value.orEmpty() }.toMutableMap().apply {
                viewModel.currentSession?.sessionId?.let {
                    put("session_id", it)
                }
                put("message_id", messageId.id)
                put("question_id", messageId.id)
                put("msg_send_type", messageId.msgType.type)
                val globalTraceId = when (val state = messageId.state) {
                    is AIMessageState.Retrieving -> state.globalTraceId
                    is AIMessageState.Answering -> state.globalTraceId
                    is AIMessageState.Finished -> state.globalTraceId
                    else -> null
                }
                put("globalTraceId", globalTraceId.orEmpty())
            }
        }.show()
    }

    /**
     * Leaves the float unchanged in normal mode. Otherwise it makes the float visible and, when a
     * sticky source exists, copies that source's drawable and enabled state.
     */
    private fun syncFloatSelectDrawable() {
        if (adapter.getMChatPagerModeEnum() == ChatPagerModeEnum.NORMAL_MODE) {
            return
        }
        // Visibility is set before the source check, so the float stays shown with its previous
        // drawable when there is no source.
        ivFloatSelect.visibility = View.VISIBLE
        val source = currentStickySourceView ?: return
        ivFloatSelect.setImageDrawable(source.drawable)
        ivFloatSelect.isEnabled = source.isEnabled
    }

    /**
     * Places ivFloatSelect over the checkbox whose row has scrolled under the title area. Every
     * attached answer view adds two candidates, query and answer, with Y in list coordinates. The
     * last candidate above the float's top margin becomes sticky, and the float is pushed up by
     * its container's bottom edge or the next candidate. The float mirrors the sticky checkbox,
     * and the real one is made INVISIBLE so only one copy shows.
     */
    internal fun updateFloatSelectPosition() {
        if (adapter.getMChatPagerModeEnum() != ChatPagerModeEnum.SELECT_MODE) {
            ivFloatSelect.visibility = View.GONE
            restoreAllSelectViewsVisibility()
            currentStickySourceView = null
            return
        }
        // hostTopOffset is the float's bottom edge: its measured height, or 17 dp before it is
        // measured, plus its top margin. Note that hostView holds that top margin, not a view.
        val noHeaderDisplay = ivFloatSelect.height.takeIf { it > 0 } ?: dp2px(17)
        val hostView = (ivFloatSelect.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val hostTopOffset = noHeaderDisplay + hostView

        allSelects.clear()
        // Only attached children are scanned, so candidates exist only for rows that are laid out.
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val answerView = child.findViewById<ChatAnswerView>(R.id.chat_answer_view)
            if (answerView != null) {
                val y1 = answerView.top + child.top + answerView.querySelectTopOffset
                val y2 = answerView.top + child.top + answerView.answerSelectTopOffset
                allSelects.add(SelectInfo(y1, answerView, true))
                allSelects.add(SelectInfo(y2, answerView, false))
            }
        }
        if (allSelects.size > 1) {
            allSelects.sortBy { it.y }
        }
        // Picks the lowest candidate whose Y is above the top margin; -1 means none has reached
        // the title area yet.
        var foundIndex = (allSelects.indexOfLast { it.y < hostView }.takeIf { it >= 0 } ?: -1)

        // 没有位于顶部之上的候选时，若列表已离开顶部则使用第一个候选
        if (foundIndex == -1 && allSelects.isNotEmpty()) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val firstUnderHost = recyclerView.getChildAt(0)?.top ?: 0
            // When the list has scrolled past its first item or the first child starts above the
            // top, the first candidate is used.
            if (firstVisible > 0 || firstUnderHost < 0) {
                foundIndex = 0
            }
        }

        if (foundIndex < 0) {
            ivFloatSelect.visibility = View.GONE
            restoreAllSelectViewsVisibility()
            currentStickySourceView = null
            return
        }
        val sticky = allSelects[foundIndex]
        val nextSelect = allSelects.getOrNull(foundIndex + 1)
        // stickyItemTop is the bottom of the sticky checkbox's container in list coordinates.
        // Int.MAX_VALUE, used when no containing item is found, means there is no push.
        val stickyItemTop = recyclerView.findContainingItemView(sticky.answerView)?.run {
            val bottomSpace = if (sticky.isQuery) {
                sticky.answerView.queryContainerBottomOffset
            } else {
                sticky.answerView.answerContainerBottomOffset
            }
            top + sticky.answerView.top + bottomSpace
        } ?: Int.MAX_VALUE
        // A container whose bottom is at or above the list top has scrolled away, so the float is
        // hidden.
        if (stickyItemTop <= 0) {
            ivFloatSelect.visibility = View.GONE
            restoreAllSelectViewsVisibility()
            currentStickySourceView = null
            return
        }
        // Example: with hostTopOffset 81, a container bottom at 60 gives -21 and a next candidate
        // at 70 gives -11. The smaller value, -21, moves the float up 21 px so the container edge
        // pushes it out.
        val expectedPush = if (stickyItemTop < hostTopOffset) stickyItemTop - hostTopOffset else 0
        val nextPush = if (nextSelect != null && nextSelect.y < hostTopOffset) {
            (nextSelect.y - hostTopOffset).coerceAtMost(0)
        } else {
            0
        }
        val translationY = minOf(expectedPush, nextPush)
        ivFloatSelect.visibility = View.VISIBLE
        ivFloatSelect.translationY = translationY.toFloat()
        val selectView = if (sticky.isQuery) {
            sticky.answerView.querySelectView
        } else {
            sticky.answerView.answerSelectView
        }
        // The float copies the drawable and enabled state and forwards clicks to the real
        // checkbox, so the selection logic stays in the row. When the row is disabled, the float
        // has no click listener.
        ivFloatSelect.setImageDrawable(selectView.drawable)
        ivFloatSelect.isEnabled = selectView.isEnabled
        if (selectView.isEnabled) {
            ivFloatSelect.click {
                selectView.performClick()
            }
        } else {
            ivFloatSelect.setOnClickListener(null)
        }

        // Every checkbox is reset first, so the one hidden on an earlier update is shown again
        // before the new sticky one is hidden.
        restoreAllSelectViewsVisibility()
        selectView.visibility = View.INVISIBLE
        currentStickySourceView = selectView
    }

    /**
     * The button is shown exactly when the newest AI answer overflows, and it is called after
     * scrolls, page-state changes and expansions.
     */
    internal fun updateScrollButtonVisibility() {
        val statisticsFooterTop = isLatestAIMessageOverflow()
        ivScrollToBottom.visibility = if (statisticsFooterTop) View.VISIBLE else View.GONE
    }

    /**
     * Runs before child views see the touch and always ends in super, so it never consumes events.
     * It closes the keyboard or panel on outside taps and detects pulls at either end of the list.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        if (action == MotionEvent.ACTION_DOWN) {
            // With a keyboard or panel open, taps on user chat text or on an expanded album return
            // early. That leaves the panel open and also leaves pull detection unarmed for that
            // gesture.
            if (panelHost.mode != PanelHostLayout.Mode.NONE) {
                if (isTouchOnUserChatView(ev.rawX.toInt(), ev.rawY.toInt())) {
                    return super.dispatchTouchEvent(ev)
                }
                if (albumPanel.draggablePanel.isExpanded) {
                    return super.dispatchTouchEvent(ev)
                }
                // 点击面板与输入框以外的区域时收起键盘和面板
                if (!isTouchInsideView(inputView, ev)
                    && !isTouchInsideView(slidingPanel, ev)
                    && !isTouchInsideView(albumPanel.draggablePanel, ev)
                ) {
                    // The tap that closes the panel also scrolls to the bottom when it lands on
                    // the scroll button, because the panel closing happens during the same touch.
                    inputView.hideKeyboard()
                    panelHost.hidePanel()
                    if (isTouchInsideView(ivScrollToBottom, ev)) {
                        scrollToBottom()
                    }
                }
            }
            // Pull detection is armed on every ACTION_DOWN that reaches this point.
            touchStartY = ev.rawY
            isPullUpTracked = true
        } else if (ev.action == MotionEvent.ACTION_MOVE && isPullUpTracked) {
            val deltaY = ev.rawY - touchStartY
            val touchSlop = ViewConfiguration.get(this).scaledTouchSlop
            // Example: with a touch slop of 24 px, a move of -30 px is an upward pull, which loads
            // newer messages only if the list cannot scroll further down. A move of +30 px is the
            // mirror case for older messages.
            if (deltaY < -touchSlop) {
                // 上滑且已到底部时加载更新的消息
                if (!recyclerView.canScrollVertically(1)) {
                    viewModel.loadNewerHistory()
                }
                isPullUpTracked = false
            } else if (deltaY > touchSlop) {
                // 下滑且已到顶部时加载更早的消息
                if (!recyclerView.canScrollVertically(-1)) {
                    viewModel.loadOlderHistory()
                }
                isPullUpTracked = false
            }
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            isPullUpTracked = false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getViewModelClass(): Class<AIAnswerChatViewModel> = AIAnswerChatViewModel::class.java

    /**
     * Height of the title layout's params, or 0 when that view or its params are missing.
     */
    override fun loadingMargin(): Int =
        findViewById<View>(R.id.cl_title_lay)?.layoutParams?.height ?: 0

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Clears the image cache, sets the cutout mode and registers for events before the layout is
     * inflated. After that come initViews, initObservers and handleIntent, in that order.
     * initTrackParams follows, and then the voice controller is preloaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChatInfoCache.clearAll()
        setupDisplayCutout()

        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_ai_answer_chat)
        StatusBarUtil.setTransparent(this, false)

        // Voice mode is on only when the extra is a non-blank, case-insensitive "true".
        viewModel.initParams(
            intent.getStringExtra("sessionId"),
            intent.getStringExtra("shareId"),
            intent.getStringExtra("sign"),
            intent.getStringExtra("isVoiceOpen").run { !isNullOrBlank() && toBoolean() }
        )

        initViews()
        initObservers()
        handleIntent()

        initTrackParams()
        asrController.preload()
    }

    /**
     * Releases everything onCreate set up, and clears the caches shared with other components.
     * Cancelling the screenshot scope and the tracking handler stops pending work from running
     * after the page is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        ChunkImgInfoManager.clear()
        asrController.destroy()
        panelHost.detachKeyboard()
        // Dropping the reference keeps the view model from holding the destroyed activity's
        // adapter.
        viewModel.adapter = null
        EventBus.getDefault().unregister(this)
        ChatRecommendDataManager.clearCache()
        ChatInfoCache.clearAll()
        RefImgCache.clear()
        screenshotScope.cancel()
        trackHandle.removeCallbacksAndMessages(null)
    }

    /**
     * EventBus delivers this on the main thread because of the method name; it refreshes the
     * benefit info after a member payment.
     */
    fun onEventMainThread(event: MemberPaySuccessEvent) {
        viewModel.getBenefitInfo()
    }

    /**
     * Recognition is paused before super.onPause, and the latest session id is stored for
     * tracking.
     */
    override fun onPause() {
        asrController.pause()
        viewModel.currentSession?.sessionId?.let {
            trackParams["session_id"] = it
        }
        super.onPause()
    }

    override fun spmB() = "qa"

    override fun pageName() = "/BrireTecMall.ali_dr.qa"

    /**
     * On login success, the benefit info is refreshed with false, the share icon hidden for
     * signed-out users is shown, and all rows are rebound.
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.getBenefitInfo(false)
            ifShare.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * One checkbox candidate for the floating selector: y is its top in RecyclerView coordinates,
     * and isQuery tells the query checkbox from the answer checkbox in the same answer view.
     */
    data class SelectInfo(val y: Int, val answerView: ChatAnswerView, val isQuery: Boolean)
}
