package com.briretec.llm.assistant.main.chat

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.briretec.llm.assistant.main.asr.AsrErrorType
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.model.ChatSelectModeEnum
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.share.ChatBottomShareView
import com.briretec.llm.assistant.main.share.ScreenshotShareHelper
import com.briretec.llm.assistant.mvvm.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * ARouter opens this screen by this path string; renaming it breaks navigation to it.
 */
@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    companion object {
        const val EXTRA_KEYWORD = "keyword"
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_SHAREID = "shareId"
        const val EXTRA_SIGN = "sign"
        const val EXTRA_OSS_INFO_LIST = "ossInfoList"
        const val EXTRA_ASR_OSS_KEY_LIST = "asrOssKeyList"
        const val EXTRA_ASR_USED = "asrUsed"
        /**
         * The string values are the intent keys, not the constant names; this one is stored as
         * "isVoiceOpen".
         */
        const val EXTRA_VOICE_MODE = "isVoiceOpen"
    }
    lateinit var recyclerView: RecyclerView
    lateinit var inputView: ChatInputView
    lateinit var adapter: ChatMessageAdapter
    private lateinit var layoutManager: LinearLayoutManager
    var isSendVoice = false
    private var currentStickySourceView: ImageView? = null
    private var floatSelectDirty = false
    private var isPullUpTracked = false
    private var isStreamingGlobally = false
    private var touchStartY = 0f

    /**
     * Built on first use; sending needs inputView to be set by then.
     */
    private val voiceOverlay by lazy {
        VoiceRecordingOverlay(this).apply {
            setOnSend { inputView.setVoiceText(it) }
            // Cancel drops the recording without touching the input field.
            setOnCancel { }
        }
    }

    private val asrController by lazy {
        AsrInputController(object : AsrInputController.AsrCallback {
            override fun onPartialTranscription(text: String) {
                voiceOverlay.updatePartialText(text)
            }
            override fun onFinalTranscription(text: String) {
                // Final text is set before onAsrFinish so the overlay finishes on the complete
                // transcript.
                voiceOverlay.updateFinalText(text)
                voiceOverlay.onAsrFinish()
            }
            override fun onAsrError(errorType: AsrErrorType) {
                // Errors are shown in the partial-text area instead of a separate view.
                voiceOverlay.updatePartialText(errorType.message())
            }
        }).apply {
            setOnVolumeChangedListener {
                voiceOverlay.updateVolume(it)
            }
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
        // The width is read once, on first access, and kept; if this runs before the list has been
        // laid out it stays 0.
        ScreenshotShareHelper(this, recyclerView.width, screenshotScope)
    }
    /**
     * SupervisorJob keeps one failed screenshot job from cancelling the others started in this
     * scope.
     */
    private val screenshotScope by lazy {
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private val trackHandle = Handler(Looper.getMainLooper())
    /**
     * A set, so adding the same key twice keeps one entry.
     */
    private var firstTokenExpMsg = mutableSetOf<String>()
    private var qaRequestReportedMap = mutableSetOf<String>()
    /**
     * One shared instance, because Handler.removeCallbacks matches by identity; only this object
     * can cancel a pending post.
     */
    private val updateFloatSelectAction = Runnable {
        updateFloatSelectVisibility()
    }

    private val allSelects by lazy { mutableListOf<View>() }

    /** 退出选择模式并恢复标题栏、输入框和选择相关视图 */
    private fun cancelSelectMode() {
        clSelectTitle.visibility = View.GONE
        flTitle.visibility = View.VISIBLE
        vChatShare.visibility = View.GONE
        inputView.visibility = View.VISIBLE
        // 退出选择态
        adapter.exitSelectMode()
        // Selected ids are cleared apart from exitSelectMode so a new selection starts empty.
        adapter.mSelectMessageIds.clear()
        // The view model is moved to NO_SELECT only after the adapter has left select mode.
        viewModel.setSelectMode(ChatSelectModeEnum.NO_SELECT)
        // 重置全选按钮
        ivAllSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
        // 恢复所有选择相关UI
        restoreAllSelectViewsVisibility()
        // 重置粘性选择按钮
        currentStickySourceView = null
        // Hidden together with dropping the sticky source, so the float button is not shown
        // without a source view.
        ivFloatSelect.visibility = View.GONE
    }

}
