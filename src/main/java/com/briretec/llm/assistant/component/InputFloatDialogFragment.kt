package com.briretec.llm.assistant.component

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.taobao.selvodor.utils.KeyboardHeightProvider

class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {


    /** 是否正在退场 */
    private var isExiting = false

    /** 退场过渡完成回调 */
    private var onDismissCallback: (() -> Unit)? = null

    private val llETBottomMargin = dp2px(5)

    // 点击 clInput 的高度
    private var anchorHeight = 0
    private var anchorScreenY = 0
    private var logoScreenX = 0
    private var logoScreenY = 0
    private var logoWidth = 0
    private var logoHeight = 0

    private val shadowY = dp2px(12)

    /** Logo 动画锁 */
    private var isPlayLogoAnim = false

    // 首次进入获取高度
    var isFirstEnter = true

    private var currentBottomHeight = 0

    private var cachedScreenSafeHeight = 0

    /** true=恢复时使用上次记录的bottomHeight */
    private var keepPositionOnNextKeyboardShow = false

    /** 是否自动退出 */
    var isNeedDismiss = true

    enum class Mode {
        KEYBOARD,
        PANEL,
        PIC,
        NONE,
        CAMERA,
        KEYBOARD_AND_VOICE,
        VOICE,
        PANEL_AND_VOICE,
    }

    var mHint = ""
    private lateinit var llEtInput: LinearLayout

    companion object {
        private const val TAG_DARK = "InputFloatDark"
        private const val SHOW_LOGO_ANIMATION = "show_logo_animation"
        private const val ARG_HINT = "hint"
        private const val ARG_INITIAL_MODE = "initial_mode"
        private const val ARG_ANCHOR_HEIGHT = "anchor_height"
        private const val ARG_ANCHOR_Y = "anchor_screen_y"
        private const val ARG_LOGO_X = "logo_screen_x"
        private const val ARG_LOGO_Y = "logo_screen_y"
        private const val ARG_LOGO_W = "logo_width"
        private const val ARG_LOGO_H = "logo_height"
        private const val KEYBOARD_RETRY_DELAY_MS = 300L
    }

    /**
     * Bound to the main looper so posted runnables such as keyboardRetryRunnable can touch views.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    // 语音输入按钮状态
    private var isLongPressTriggered = false


    // 是否已发送语音 Asr
    var isSendVoice: Boolean = false

    // 语音输入按钮状态
    var isIvVoiceLongPressTriggered = false

    /** 需要主动申请按时权限（默认未申请过）*/
    private var isRequestPermission: Boolean by SpDelegate(
        AppGlobals.getApplication(),
        "request_permission",
        false
    )

    private var isPause = false

    private lateinit var tvHoldTalk: TextView
    lateinit var searchBox: ConstraintLayout // 整个输入框
    internal lateinit var clInput: ConstraintLayout
    internal lateinit var clInputArea: ConstraintLayout
    private lateinit var ivLogoMirror: View

    private lateinit var ivVoice: IconFont
    private lateinit var clTitle: ConstraintLayout
    lateinit var flInput: FrameLayout
    lateinit var ivAddOrDelete: View
    lateinit var albumPanel: AlbumPanelView
    lateinit var chatImgList: ChatImageListView
    private lateinit var slidingPanel: SlidingPanelView
    private lateinit var panelContent: SlidingPanelContentView
    lateinit var etInput: EditText
    lateinit var ivSend: View
    private var keyboardProvider: KeyboardHeightProvider? = null
    private var pendingPanelHeight = 0
    var initialMode: Mode = Mode.KEYBOARD
    private var heightAnimator: ValueAnimator? = null
    private var animator: AnimatorSet? = null

    /**
     * Runs on mHandler after a keyboard show. While keepPositionOnNextKeyboardShow is set it
     * leaves the search box where it is. The flag is cleared only once the keyboard reports a
     * positive height or the anchor absorbs the sync gap, so a run that fires before the keyboard
     * is measured keeps the position for the next attempt.
     */
    val keyboardRetryRunnable: Runnable = Runnable {
        logDarkModeState("keyboardRetryRunnable", view, "keepPosition=$keepPositionOnNextKeyboardShow")
        if (keepPositionOnNextKeyboardShow) {
            val keyboardHeight = keyboardProvider?.keyboardHeight ?: 0
            val anchorAbsorbed = shouldAbsorbKeyboardSyncGap(keyboardHeight)
            logDarkModeState("keyboardRetryRunnable.skip", view, "kbHeight=$keyboardHeight")
            if (keyboardHeight > 0 || anchorAbsorbed) {
                keepPositionOnNextKeyboardShow = false
            }
            return@Runnable
        }
        // Otherwise the box drops back to bottom 0 over 300 ms.
        restoreCatchSearchBoxTo(0, 300)
    }


    private val asrController by lazy {
        // Each recognition result replaces the whole text of etInput rather than appending to it.
        AsrInputController { text ->
            etInput.setText(text)
        }.apply {
            // The first volume callback creates voiceOverlay, whose requireActivity throws if the
            // fragment is detached by then.
            setOnVolumeChangedListener { rm ->
                voiceOverlay.updateVolume(rm)
            }
        }
    }

    private val ivVoiceGestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Only sets the flag. Nothing in this detector clears it.
            override fun onLongPress(e: MotionEvent) {
                isIvVoiceLongPressTriggered = true
            }
        })
    }

    private val bubblePopupWindow by lazy {
        BubblePopupWindow(requireContext())
            .setText("支持处方/病历/报告单/药品")
    }

    /**
     * Lazy, so it must first be used while attached to an activity. Send and cancel are routed
     * back to this fragment.
     */
    private val voiceOverlay by lazy {
        VoiceRecordingOverlay(requireActivity()).apply {
            setOnSend { filePath, resultId ->
                voiceOverlaySend(filePath, resultId)
            }
            setOnCancel {
                voiceOverlayCancel()
            }
        }
    }

    private var onSendCallback: ((String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit)? = null

    private val rlOperationMarginBottom = dp2px(10)
    private val foldPaddingTop = dp2px(10)
    private val expendPaddingTop = dp2px(14)

    /** 存储外部注入的面板内容构建回调 */
    private var onBuildPanel: ((SlidingPanelView) -> Unit)? = null

    /**
     * 动画 searchBox 到指定底部位置
     *
     * @param bottomHeight 目标 marginBottom
     * @param durationMs   动画时长
     */
    private fun animateSearchBoxTo(
        bottomHeight: Int,
        durationMs: Long = 280L,
        searchBoxHeight: Int = 0,
        onAnimationStart: (() -> Unit)? = null
    ) {
        logDarkModeState("animateSearchBoxTo", view, "bottomHeight=$bottomHeight, first=$isFirstEnter, cacheSize=${ChatInfoCache.size()}")
        // On first entry a non-empty ChatInfoCache takes the cached restore path, which gets
        // neither searchBoxHeight nor onAnimationStart, so that callback does not fire from this
        // path.
        if (isFirstEnter) {
            if (ChatInfoCache.hasContent()) {
                restoreCatchSearchBoxTo(bottomHeight, durationMs)
            } else {
                restoreSearchBoxTo(bottomHeight, durationMs, searchBoxHeight, onAnimationStart)
            }
            // 首次进入播放 Logo 镜像动画
            playLogoMirrorAnimation()
        } else {
            restoreSearchBoxTo(bottomHeight, durationMs, searchBoxHeight, onAnimationStart)
            return
        }
    }

}
