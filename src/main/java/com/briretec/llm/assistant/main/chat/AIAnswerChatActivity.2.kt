package com.briretec.llm.assistant.main.chat

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.AlbumPanelView
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.component.PanelHostLayout
import com.briretec.llm.assistant.component.SlidingPanelContentView
import com.briretec.llm.assistant.component.SlidingPanelView
import com.briretec.llm.assistant.component.VoiceRecordingOverlay
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatSelectModeEnum
import com.briretec.llm.assistant.main.chat.model.HistoryLoadState
import com.briretec.llm.assistant.main.chat.model.MessageLoadType
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.share.ChatBottomShareView
import com.briretec.llm.assistant.main.share.ScreenshotShareHelper
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.selvodor.business.GsonHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import org.json.JSONArray

@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    val asrController: AsrInputController by lazy {
        AsrInputController(
            context = this,
            onTextReceived = { text, isEnd -> handleAsrText(text, isEnd) },
            onCoreRelease = { isReady ->
                if (isReady) {
                    // Needs recyclerView to be assigned before the core reports ready, or the
                    // lateinit access throws. The panel opens 300 ms later.
                    recyclerView.postDelayed({
                        slidingPanel.show(panelContent)
                    }, 300)
                }
            }
        )
    }

    val voiceOverlay: VoiceRecordingOverlay by lazy {
        // Shares the same controller as the input path, so overlay recording and handleAsrText see
        // one recognition session.
        VoiceRecordingOverlay(
            context = this,
            asrController = asrController,
        )
    }

    private val ifShare: IconFont by lazy { findViewById(R.id.if_share) }
    val clSelectTitle: ConstraintLayout by lazy { findViewById(R.id.cl_select_header) }
    private val tvSelectTitle: TextView by lazy { findViewById(R.id.tv_select_title) }
    private val tvSelectCancel: TextView by lazy { findViewById(R.id.tv_select_cancel) }
    val flTitle: FrameLayout by lazy { findViewById(R.id.fl_title) }
    private val ifNewConversation: IconFont by lazy { findViewById(R.id.if_new_conversation) }
    private val ivScrollToBottom: ImageView by lazy { findViewById(R.id.iv_scroll_to_bottom) }
    private val llError: View by lazy { findViewById(R.id.ll_error) }
    private val flLoading: View by lazy { findViewById(R.id.fl_loading) }
    private val tvRefresh: View by lazy { findViewById(R.id.tv_refresh) }
    private val tvError: TextView by lazy { findViewById(R.id.tv_error) }
    private val clMemberToast: View by lazy { findViewById(R.id.cl_member_toast) }
    private val tvTip: TextView by lazy { findViewById(R.id.tv_tip) }
    private val tvTipOperation: TextView by lazy { findViewById(R.id.tv_tip_operation) }
    private val ivTip: IconFont by lazy { findViewById(R.id.iv_tip) }
    val vChatShare: ChatBottomShareView by lazy { findViewById(R.id.chat_share_view) }
    private val ivAllSelect: ImageView by lazy { findViewById(R.id.iv_all_select) }
    private val tvAllSelect: TextView by lazy { findViewById(R.id.tv_all_select) }
    val ivFloatSelect: ImageView by lazy { findViewById(R.id.iv_float_select) }

    // Panel 相关
    private val panelHost: PanelHostLayout by lazy { findViewById(R.id.panel_host) }
    private val slidingPanel: SlidingPanelView by lazy { findViewById(R.id.sliding_panel) }
    private val panelContent: SlidingPanelContentView by lazy { SlidingPanelContentView(this) }
    val albumPanel: AlbumPanelView by lazy { AlbumPanelView(this) }
    private val screenshotScope: CoroutineScope by lazy { MainScope() }
    private val screenshotHelper: ScreenshotShareHelper by lazy { ScreenshotShareHelper(this) }

    lateinit var recyclerView: RecyclerView
    lateinit var inputView: ChatInputView

    private val trackHandle = Handler(Looper.getMainLooper())
    var isSendVoice = false // 是否发送语音消息
    private var firstTokenExpMsg: MutableSet<String> = mutableSetOf() // 记录已经曝光过首个token的消息
    private val allSelects: List<SelectInfo> by lazy { mutableListOf<SelectInfo>() }

    fun handleAsrText(text: String, isEnd: Boolean) {
        // Results are dropped unless a voice send is in progress; a final result clears the flag
        // so late callbacks are ignored.
        if (!isSendVoice) return
        if (text.isBlank()) {
            if (isEnd) toast("未识别到语音内容")
        } else {
            inputView.handleAsrText(text)
        }
        if (isEnd) isSendVoice = false
    }

    /**
     * Only the first history load drives the full-screen loading and error views.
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
        }
    }

    private fun handleIntent() {
        // Launch modes are checked in order: a share link (id and sign both present) wins over a
        // history session, which wins over a new query. Extras for the losing modes are ignored.
        val query = intent.getStringExtra("keyword")
        val source = intent.getStringExtra("source") ?: "other"
        // Missing, blank or unparsable JSON all yield an empty list, so a bad extra never blocks
        // sending the query.
        val ossInfoList: List<ChatOssInfo> =
            intent.getStringExtra("ossInfoList")?.takeIf { it.isNotBlank() }?.let { json ->
                try {
                    GsonHelper.getInstance().parseArray(json, ChatOssInfo::class.java)
                } catch (e: Exception) {
                    emptyList()
                }
            } ?: emptyList()
        // Null means "no keys": a parse failure and an empty array both collapse to null rather
        // than an empty list.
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
            // Posted so the send runs on a later main-loop pass, after the list is attached and
            // laid out.
            recyclerView.post {
                viewModel.sendMessage(query, source, ossInfoList, asrOssKeyList)
            }
        }
        // 设置 asrUsed 标志
        viewModel.asrUsed = intent.getStringExtra("asrUsed")?.toBoolean() ?: false
    }

    private fun clickSelectAll() {
        if (viewModel.selectMode == ChatSelectModeEnum.ALL_SELECT) {
            // 取消全选
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_session_share_select_all",
                spmCnt = "a2jk0e.qa.session_share_select_all") {
                putAll(getTrackParams())
                put("message_id_list", JSONArray(viewModel.selectMessageId).toString())
                put("select_type", "unselect_all")
                put("globalTraceIdList", toJsonString(viewModel.allFinishedMessage.map {
                    (it.state as? AIMessageState.Finished)?.globalTraceId
                }.filterNotNull()))
            }
            viewModel.clearAllSelect()
        } else {
            // 全选
            viewModel.setAllSelect(true) {
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_session_share_select_all",
                    spmCnt = "a2jk0e.qa.session_share_select_all") {
                    putAll(getTrackParams())
                    put("message_id_list", JSONArray(viewModel.selectMessageId).toString())
                    put("select_type", "select_all")
                    // Only finished AI messages have a globalTraceId; user messages and unfinished
                    // answers drop out of the list.
                    put("globalTraceIdList", toJsonString(viewModel.selectMessageId.mapNotNull { messageId ->
                        ((allSelects.find {
                            it.messageId == messageId
                        }?.message as? ChatMessage.AIMessage)?.state as? AIMessageState.Finished)?.globalTraceId
                    }))
                }
            }
        }
    }

    private fun copyToClipboard(messageId: String, content: String, keywords: String) {
        viewModel.formatContent(messageId, content, keywords, this)
    }

    private fun ensureQueryVisible(userMessagePosition: Int) {
        // Does nothing unless the user item is currently laid out on screen.
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val userVh = lm.findViewByPosition(userMessagePosition) ?: return
        val queryView = userVh.findViewById<View>(R.id.cl_query) ?: return
        val queryLoc = IntArray(2)
        val rvLoc = IntArray(2)
        queryView.getLocationOnScreen(queryLoc)
        recyclerView.getLocationOnScreen(rvLoc)
        // Example: list top at screen y 200, query top at 180 gives -20; with paddingTop 40, dy is
        // 60, and scrolling by -60 brings the query top down to the padding line.
        val queryTopInRv = queryLoc[1] - rvLoc[1]
        val padding = recyclerView.paddingTop
        if (queryTopInRv < padding) {
            val dy = padding - queryTopInRv
            recyclerView.scrollBy(0, -dy)
        }
    }

    private fun exposureFirstToken(
        messageId: String,
        msgType: MessageLoadType,
        globalTraceId: String?
    ) {
        // Each message id is reported once per activity instance, however many tokens arrive.
        if (!firstTokenExpMsg.contains(messageId)) {
            firstTokenExpMsg.add(messageId)
            trackExposure(
                pageName(),
                "/BrireTecMall.ali_dr.qa_ai_summary_first_token_exp",
                spmCnt = "a2jk0e.qa.ai_summary_first_token.exp"
            ) {
                putAll(getTrackParams())
                put("message_id", messageId)
                put("msg_send_type", msgType.type)
                put("question_id", messageId)
                put("globalTraceId", globalTraceId ?: "")
            }
            // Cancels the pending read exposure of an earlier message, so only the latest message
            // can reach the 20-second mark.
            trackHandle.removeCallbacksAndMessages(null)
            // 20 秒后若页面仍在，上报有效阅读曝光
            trackHandle.postDelayed({
                // Skips the report if the page was destroyed during the wait.
                if (!isDestroyed) {
                    trackExposure(
                        pageName(),
                        "/BrireTecMall.ali_dr.qa_read_valid_exp",
                        spmCnt = "a2jk0e.qa.read_valid.exp"
                    ) {
                        putAll(getTrackParams())
                        put("message_id", messageId)
                        put("msg_send_type", msgType.type)
                        put("question_id", messageId)
                        put("globalTraceId", globalTraceId ?: "")
                    }
                }
            }, 20_000L)
        }
    }
}
