package com.briretec.llm.assistant.component

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.taobao.selvodor.utils.KeyboardHeightCache
import com.taobao.selvodor.utils.KeyboardHeightProvider

class InputFloatDialogFragment :
    BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {

    companion object {
        private const val ARG_ANCHOR_SCREEN_Y = "anchor_screen_y"
        private const val ARG_ANCHOR_HEIGHT = "anchor_height"
        private const val ARG_HINT = "hint"
        private const val ARG_INITIAL_MODE = "initial_mode"
        private const val ARG_LOGO_X = "logo_screen_x"
        private const val ARG_LOGO_Y = "logo_screen_y"
        private const val ARG_LOGO_W = "logo_width"
        private const val ARG_LOGO_H = "logo_height"

        private const val ANIM_DURATION = 200L
    }

    enum class Mode {
        KEYBOARD,  // 键盘输入模式
        PANEL,     // 面板模式
        PIC,       // 图片模式
        NONE,      // 无模式
        CAMERA,    // 相机模式
        KEYBOARD_AND_VOICE,  // 键盘与语音模式
        VOICE,     // 语音模式
        PANEL_AND_VOICE // 面板与语音模式
    }

    lateinit var searchBox: ConstraintLayout
    private lateinit var slidingPanel: SlidingPanelView
    private lateinit var ivVoice: IconFont
    private lateinit var tvHoldTalk: TextView
    private lateinit var llEtInput: LinearLayout
    lateinit var etInput: EditText
    lateinit var flInput: FrameLayout

    // 传入的参数
    private var anchorScreenY = 0
    private var anchorHeight = 0
    private var logoScreenX = 0
    private var logoScreenY = 0
    private var logoWidth = 0
    private var logoHeight = 0
    var mHint: String = ""
        private set
    var initialMode = Mode.KEYBOARD
        private set
    private var isExiting = false      // 退出过程中为 true，此时跳过搜索框高度更新
    var isNeedDismiss: Boolean = true
    private var isPause = false

    private val shadowY = 12.dp2px()

    /** 软键盘高度监听器 */
    private var keyboardProvider: KeyboardHeightProvider? = null
    private val keyboardRetryRunnable = Runnable {
        val searchBoxHeight = getSearchBoxHeight()
        // Below 100 px the measured keyboard height is taken as not yet known, so the cached
        // height from an earlier session is used to place the box without animation.
        if (initialMode == Mode.KEYBOARD && currentBottomHeight < 100) {
            currentBottomHeight = KeyboardHeightCache.get(context)
            logxf("retry KEYBOARD, cachedHeight=$currentBottomHeight")
            animateSearchBoxTo(currentBottomHeight, 0L, searchBoxHeight)
        }
        etInput.requestFocus()
        etInput.showSoftInput()
    }
    private var pendingPanelHeight = 0
    private var currentBottomHeight = 0
    private var animator: AnimatorSet? = null
    private var heightAnimator: ValueAnimator? = null

    var onDismissCallback: (() -> Unit)? = null
        private set
    var onSendCallback: ((text: String, ossInfo: List<ChatOssInfo>?, enableDeepThinking: Boolean, enableWebSearch: Boolean, selectedMcpIds: List<String>) -> Unit)? = null
        private set
    var onBuildPanel: ((SlidingPanelView) -> Unit)? = null
        private set

    override fun getLayoutId(): Int = R.layout.lay_ah_aic_input_float_dialog

    override fun getViewModelClass(): Class<SessionInputViewModel> {
        return SessionInputViewModel::class.java
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window ?: return@let
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // System window animations are off, so only this fragment's own animators move the
                // content.
                setWindowAnimations(0)

                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
                // The window is never resized for the keyboard. The search box is placed by hand
                // from currentBottomHeight instead.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                logDarkModeState(
                    "onStart.windowConfigured",
                    view,
                    "systemUi=0x${decorView.systemUiVisibility.toString(16)}"
                )
            }

            // Touches outside the content never dismiss the dialog.
            it.setCanceledOnTouchOutside(false)
            val attrs = window.attributes
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT
            attrs.gravity = Gravity.TOP
            window.attributes = attrs

            // onStart can run again after onStop, so any pending retry is dropped first and at
            // most one is ever queued.
            etInput.removeCallbacks(keyboardRetryRunnable)
            if ((initialMode == Mode.KEYBOARD) || (initialMode == Mode.KEYBOARD_AND_VOICE)) {
                // This gives the keyboard time to open and report its height before the fallback
                // check above runs.
                etInput.postDelayed(keyboardRetryRunnable, 300)
            }

            startKeyboardListener()
        }
    }

    override fun onStop() {
        // The retry touches etInput, so it is removed before the view can go away.
        etInput.removeCallbacks(keyboardRetryRunnable)
        super.onStop()
        getAsrController().pause()
        // When isNeedDismiss is false, the dialog stays alive in the background and onResume
        // reopens the keyboard.
        if (!isNeedDismiss) return
        dialog?.takeIf { it.isShowing }?.let {
            // The state may already be saved at this point, so the dismiss must allow state loss.
            dismissAllowingStateLoss()
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        etInput.removeCallbacks(keyboardRetryRunnable)
    }

    override fun onResume() {
        super.onResume()
        logDarkModeState(
            "onResume",
            view,
            "isNeedDismiss=$isNeedDismiss, initialMode=$initialMode"
        )

        isPause = false
        if (isNeedDismiss) return
        etInput.takeIf { initialMode == Mode.KEYBOARD || initialMode == Mode.KEYBOARD_AND_VOICE }?.showSoftInput()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)

        // The anchor is widened by one shadow on each side. With shadowY = 36 px, Y 500 becomes
        // 464 and height 120 becomes 192.
        anchorScreenY = (arguments?.getInt(ARG_ANCHOR_SCREEN_Y) ?: 0) - shadowY
        anchorHeight = (arguments?.getInt(ARG_ANCHOR_HEIGHT) ?: 0) + shadowY * 2

        val modeName = arguments?.getString(ARG_INITIAL_MODE)
        // A missing or unknown mode name falls back to KEYBOARD instead of throwing.
        initialMode = modeName?.let { runCatching { Mode.valueOf(it) }.getOrNull() } ?: Mode.KEYBOARD

        logoScreenX = arguments?.getInt(ARG_LOGO_X) ?: 0
        logoScreenY = arguments?.getInt(ARG_LOGO_Y) ?: 0
        logoWidth = arguments?.getInt(ARG_LOGO_W) ?: 0
        logoHeight = arguments?.getInt(ARG_LOGO_H) ?: 0

        mHint = arguments?.getString(ARG_HINT) ?: "继续问医学问题..."

        if (ChatInfoCache.size() > 0 && initialMode == Mode.PANEL) {
            //如果有数据，则不能打开panel面板
            initialMode = Mode.KEYBOARD
        }
        logDarkModeState(
            "onCreate",
            extra = "saved=${savedInstanceState != null}, initialMode=$initialMode"
        )
        getAsrController().preload()
    }

    /** 隐藏面板 */
    fun hidePanel() {
        pendingPanelHeight = 0
        slidingPanel.hide()
    }

    override fun onDestroyView() {
        logDarkModeState(
            "onDestroyView",
            view
        )
        // Pending callbacks and animators all touch views, so they are cleared before super tears
        // the view down.
        etInput.removeCallbacks(keyboardRetryRunnable)
        getAsrController().destroy()
        keyboardProvider?.close()
        keyboardProvider = null
        animator?.cancel()
        heightAnimator?.cancel()
        // 清除所有未执行的 Handler 回调
        getMHandler().removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    private val llETBottomMargin = 0
    private val expendPaddingTop = 0
    private fun switchVoiceToKeywordAndVoice() {
        // Repeated calls are no-ops. From any other mode this stops ASR before the keyboard opens.
        if (initialMode == Mode.KEYBOARD_AND_VOICE) return
        getAsrController().stopAsr()
        initialMode = Mode.KEYBOARD_AND_VOICE
        var currentKeyboardHeight = 0
        // A keyboard height already measured in this session is preferred over the cached one.
        if (currentBottomHeight > 0) {
            currentKeyboardHeight = currentBottomHeight
        } else {
            currentKeyboardHeight = KeyboardHeightCache.get(context)
        }
        currentBottomHeight = currentKeyboardHeight
        etInput.visibility = View.VISIBLE
        tvHoldTalk.visibility = View.VISIBLE
        ivVoice.text = requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
        val layoutParams = llEtInput.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = llETBottomMargin
        flInput.setPadding(0, expendPaddingTop, 0, 0)
        flInput.requestLayout()
        animateSearchBoxTo(currentKeyboardHeight, searchBoxHeight = getSearchBoxHeight())
        // The keyboard is requested after a short delay so the layout changes above apply first.
        etInput.postDelayed({ etInput.showSoftInput() }, 100)
    }

    private fun switchVoiceToPanelAndVoice() {
        // This switch is only valid from VOICE. Every other mode leaves the state untouched.
        if (initialMode != Mode.VOICE) return
        initialMode = Mode.PANEL_AND_VOICE
        val currentKeyboardHeight =
            if (currentBottomHeight > 0) currentBottomHeight else KeyboardHeightCache.get(context)
        currentBottomHeight = currentKeyboardHeight
        tvHoldTalk.visibility = View.VISIBLE
        ivVoice.text = requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
        etInput.visibility = View.VISIBLE
        val layoutParams = llEtInput.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = llETBottomMargin
        flInput.setPadding(0, expendPaddingTop, 0, 0)
        flInput.requestLayout()
        animateSearchBoxTo(currentKeyboardHeight, searchBoxHeight = getSearchBoxHeight())
        // The panel opens at the keyboard's height, so the box does not jump when the panel
        // replaces the keyboard.
        pendingPanelHeight = currentKeyboardHeight
        slidingPanel.show(0, pendingPanelHeight)
    }

    private fun Int.toHexColor(): String = String.format("#%08X", this)

    /** 根据当前状态更新搜索框高度 */
    private fun updateSearchBoxHeight(
        animate: Boolean = false,
        durationMs: Long = ANIM_DURATION,
    ) {
        // 退出过程中跳过高度更新
        if (isExiting) return
        val offsetHeight = getSearchBoxHeight()
        // A height of 0 means the box cannot be sized yet, so nothing changes.
        if (offsetHeight == 0) return

        val lp = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        // If the height already matches, nothing moves, even when currentBottomHeight has changed.
        if (lp.height == offsetHeight) return

        val safeBottom = getScreenSafeHeight()

        if (animate && currentBottomHeight > 0) {
            val startHeight = lp.height
            val startTopMargin = lp.topMargin
            // The box sits right on top of the keyboard or panel. For example, 2000 − 800 − 150
            // gives a top margin of 1050.
            val endTopMargin = safeBottom - currentBottomHeight - offsetHeight

            // A running animation is cancelled so that two animators never write the same layout
            // params.
            heightAnimator?.cancel()
            heightAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = durationMs
                interpolator = DecelerateInterpolator()
                addUpdateListener { va ->
                    val progress = va.animatedValue as Float
                    // The params are read fresh on each frame instead of reusing lp captured
                    // above.
                    val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = (startHeight + (offsetHeight - startHeight) * progress).toInt()
                    params.topMargin =
                        (startTopMargin + (endTopMargin - startTopMargin) * progress).toInt()
                    searchBox.layoutParams = params
                }
                start()
            }
        } else {
            lp.height = offsetHeight
            // With no known bottom height, only the height changes and the top margin is kept.
            if (currentBottomHeight > 0) {
                lp.topMargin = safeBottom - currentBottomHeight - offsetHeight
            }
            searchBox.layoutParams = lp
        }
    }
}
