/*
 * A full-screen, transparent dialog fragment that hosts a floating chat input box. The box first
 * covers an anchor rectangle passed in the arguments, then slides so it sits just above whatever
 * is open beneath it: the soft keyboard, a sliding image panel, or nothing in the folded voice
 * layout. `initialMode` is the shared state that every switch method, the keyboard-height
 * observer, the send path and the exit path read and rewrite. Box movement goes through
 * `animateSearchBoxTo` and the two restore methods, which compute a top margin from the safe
 * screen height, and a single `animator` field keeps one movement running at a time. Sending hands
 * text, cached uploads and voice data to `onSendCallback` and then dismisses. Closing plays the
 * reverse animation back to the anchor before calling `dismissSafely`.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.StaticLayout
import android.text.TextWatcher
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.marginStart
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.singleClick
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.SpacingLinearLayout
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.taobao.selvodor.utils.KeyboardHeightCache
import com.taobao.selvodor.utils.KeyboardHeightProvider

/**
 * The base dialog is bound to `SearchSuggestionRepository` and `SessionInputViewModel`; the view
 * model's chat id, feature id and source feed the click tracking on the add button.
 */
class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {


    /** 是否正在退场 */
    private var isExiting = false

    /** 退场过渡完成回调 */
    private var onDismissCallback: (() -> Unit)? = null

    /**
     * Bottom margin of the text row while the box is expanded. `restoreSearchBoxTo` zeroes it in
     * the folded voice layout, and the voice-to-keyboard or voice-to-panel switches put it back.
     * It is also counted in `searchBoxHeight` and in the cache restore.
     */
    private val llETBottomMargin = dp2px(5)

    // 点击 clInput 的高度
    private var anchorHeight = 0
    /**
     * Screen Y of the box's top edge at open and at close. `onCreate` sets it to the anchor Y
     * minus `shadowY`, so the shadow area extends above the anchor.
     */
    private var anchorScreenY = 0
    /**
     * Logo position and size, read from the arguments in `onCreate`.
     */
    private var logoScreenX = 0
    private var logoScreenY = 0
    private var logoWidth = 0
    private var logoHeight = 0

    /**
     * Shadow padding on each vertical side of the box. Every height that is derived for the box
     * adds it twice.
     */
    private val shadowY = dp2px(12)

    /** Logo 动画锁 */
    private var isPlayLogoAnim = false

    // 首次进入获取高度
    var isFirstEnter = true

    /**
     * Distance from the bottom of the safe area to the box's bottom edge: the keyboard height or
     * the panel height, or 0 when folded or not yet known. Several switch methods fall back to
     * `KeyboardHeightCache` when it is not positive and then write the value back.
     */
    private var currentBottomHeight = 0

    /**
     * Cache used by `screenSafeHeight`. Zero means it has not been measured yet.
     */
    private var cachedScreenSafeHeight = 0

    /** true=恢复时使用上次记录的bottomHeight */
    private var keepPositionOnNextKeyboardShow = false

    /** 是否自动退出 */
    var isNeedDismiss = true

    /**
     * What sits under the box. The `_AND_VOICE` variants keep the hold-to-talk button visible
     * alongside the keyboard or the panel. `PIC` and `CAMERA` are set by the album and camera
     * callbacks, and `NONE` is set after a send or after leaving the voice overlay. Only
     * `KEYBOARD` and `KEYBOARD_AND_VOICE` make a keyboard close start the exit.
     */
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

    /**
     * Default is blank; `onCreate` replaces it from the arguments, and `onViewCreated` applies it
     * to `etInput` only when it is not blank.
     */
    var mHint = ""
    private lateinit var llEtInput: LinearLayout

    /**
     * Main-thread handler used for the bubble tip timers. `onDestroyView` clears everything queued
     * on it.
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
        AppGlobals.application,
        "request_permission",
        false
    )

    /**
     * True between `onPause` and `onResume`. While it is set, keyboard height reports are ignored
     * and the bubble tip is not shown.
     */
    private var isPause = false

    /** The window's soft-input mode once the box has settled: the box itself follows the keyboard. */
    private val imeFoldMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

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
    /**
     * Rebuilt on each `startKeyboardListener` call and closed in `onDestroyView`.
     */
    private var keyboardProvider: KeyboardHeightProvider? = null
    /**
     * Panel height most recently requested from `slidingPanel.show`; `hidePanel` resets it to 0.
     */
    private var pendingPanelHeight = 0
    /**
     * Despite its name, this is the current mode: it starts from the arguments and is rewritten by
     * every mode switch.
     */
    var initialMode: Mode = Mode.KEYBOARD
    /**
     * Animator used only by `updateSearchBoxHeight`, kept apart from `animator` so text-driven
     * resizing does not cancel a box movement.
     */
    private var heightAnimator: ValueAnimator? = null
    /**
     * The active box-movement set. Each new movement cancels it first, so two animations never
     * write `searchBox` layout params at the same time.
     */
    private var animator: AnimatorSet? = null

    /**
     * Posted 300 ms after `onStart` in the keyboard modes. If no keyboard height above 100 px has
     * been recorded, it snaps the box, with zero duration, to the cached keyboard height. Either
     * way it then focuses the field and asks for the keyboard. Any keyboard report, a pause, a
     * stop, an exit or a dismiss removes it first.
     */
    private val keyboardRetryRunnable = Runnable {
        // Reads the height getter once, from the current text layout, before any margins change.
        val searchBoxHeight = searchBoxHeight
        if (initialMode == Mode.KEYBOARD && currentBottomHeight < 100) {
            currentBottomHeight = KeyboardHeightCache.get(context)
            logxf("retry KEYBOARD, cachedHeight=$currentBottomHeight")
            animateSearchBoxTo(currentBottomHeight, 0L, searchBoxHeight)
        }
        etInput.requestFocus()
        etInput.showSoftInput()
    }
    /**
     * Created lazily; `onCreate` calls `preload()`, so it exists from then on. The bridge and the
     * volume listener both receive this fragment.
     */
    internal val asrController by lazy {
        AsrInputController(InputFloatDialogFragmentAsrInputBridge(this)).apply {
            onVolumeChangedListener = InputFloatDialogFragmentAsrPowerListener(this@InputFloatDialogFragment)
        }
    }
    /**
     * Every touch on `ivVoice` passes through this detector before `onIvVoiceTouch` looks at
     * `isIvVoiceLongPressTriggered`.
     */
    private val ivVoiceGestureDetector: GestureDetector by lazy {
        GestureDetector(requireContext(), IvVoiceGestureListener(this))
    }
    /**
     * Guidance bubble shown by `handleMultiModalShowTip` above the add button.
     */
    private val bubblePopupWindow by lazy {
        BubblePopupWindow(requireContext())
            .setText("支持处方/病历/报告单/药品")
    }

    /**
     * Recording overlay whose send and cancel actions are bound to this fragment; the touch
     * handlers configure its wave and threshold each time it is shown.
     */
    internal val voiceOverlay by lazy {
        VoiceRecordingOverlay(requireContext()).apply {
            onSend = SendVoiceAction(this@InputFloatDialogFragment)
            onCancel = CancelVoiceAction(this@InputFloatDialogFragment)
        }
    }

    /**
     * Receives the trimmed text, the successfully uploaded files from `ChatInfoCache`, whether ASR
     * was used, whether a voice mode was active, and the ASR OSS keys.
     */
    private var onSendCallback: ((String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit)? = null

    /**
     * Top padding of `flInput` in the folded layout, also counted in the folded box height.
     */
    private val rlOperationMarginBottom = dp2px(10)
    /**
     * `foldPaddingTop` and `expendPaddingTop` both enter the folded height; `expendPaddingTop`
     * alone is the `flInput` top padding in the expanded layout.
     */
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
        // Records the requested bottom, whether this is the first entry, and the cache size.
        logDarkModeState("animateSearchBoxTo", view, "bottomHeight=$bottomHeight, first=$isFirstEnter, cacheSize=${ChatInfoCache.size()}")
        // While `isFirstEnter` holds and `ChatInfoCache` has content, the box is rebuilt from the
        // cache (text and images) and the passed height and start callback are not used. Otherwise
        // `restoreSearchBoxTo` does the move. `isFirstEnter` is cleared only when the
        // cache-restore animation ends, so without cached content this first branch is taken on
        // every call. The logo fade-in is locked by `isPlayLogoAnim`.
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

    /**
     * 安全关闭弹窗：主动 removeCallbacks + 幂等 dismiss。
     */
    internal fun dismissSafely() {
        // The retry is removed first so it cannot show the keyboard on a dialog that is going
        // away. Returning when the dialog is not showing makes repeated calls no-ops: a delayed
        // send and several animation ends can all reach this method. `dismissAllowingStateLoss`
        // also works after the state has been saved, and any exception it throws is caught and
        // ignored.
        etInput.removeCallbacks(keyboardRetryRunnable)
        if (dialog?.isShowing != true) return
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * 安全屏幕高度
     */
    private val screenSafeHeight: Int
        get() {
            // 缓存值有效时直接返回
            if (cachedScreenSafeHeight > 0) {
                // The first call measures the visible frame of the dialog's decor view, falling
                // back to the activity's, and uses bottom minus top. For example, top 0 and bottom
                // 2340 give 2340. If nothing was measured (bottom 0), it uses the display height
                // in pixels. Every later call returns the cached value.
                return cachedScreenSafeHeight
            }

            val rect = Rect()
            // 通过getWindowVisibleDisplayFrame获取全面屏底部可用高度
            val decorView = dialog?.window?.decorView ?: activity?.window?.decorView
            decorView?.getWindowVisibleDisplayFrame(rect)

            val result = if (rect.bottom > 0) {
                // rect.bottom是全面屏布局的底部位置
                rect.bottom - rect.top
            } else {
                DisplayMetrics.getheightPixels(resources.displayMetrics)
            }

            // 缓存结果
            cachedScreenSafeHeight = result
            return result
        }

    /**
     * 搜索框高度
     */
    private val searchBoxHeight: Int
        get() {
            // Returns 0 when `etInput` has no layout or no lines yet, and callers treat 0 as
            // "unknown". The text height is padded up to `minLines` and capped at `maxLines`: with
            // a line height of 50, `minLines` 2 and padding 10 + 10, a single line gives 120,
            // while seven lines with `maxLines` 5 measure down to the bottom of line five.
            val layout = etInput.layout ?: return 0
            val lineCount = layout.lineCount
            if (lineCount <= 0) return 0
            // 行数不足 minLines 时按 minLines 计算，超过 maxLines 时按 maxLines 截断
            val innerHeight = if (lineCount <= etInput.minLines) {
                val lineHeight = layout.getLineBottom(0) - layout.getLineTop(0)
                lineHeight * etInput.minLines + etInput.paddingTop + etInput.paddingBottom
            } else {
                val safeLineCount = lineCount.coerceAtMost(etInput.maxLines)
                layout.getLineBottom(safeLineCount - 1) - layout.getLineTop(0) +
                    etInput.paddingTop + etInput.paddingBottom
            }

            // 如果有图片，需要加上图片列表高度
            var imgListHeight = 0
            // A visible image list adds its measured height plus 14dp of spacing.
            if (chatImgList.visibility == View.VISIBLE) {
                imgListHeight = (chatImgList.height + dp2px(14))
            }

            // Total = 24dp of shadow + 14dp of top padding + text height + 5dp of row margin + the
            // image block + 33dp for the bottom controls. The result never goes below
            // `anchorHeight`, so the box does not shrink under its starting size.
            val result = shadowY * 2 + expendPaddingTop + innerHeight +
                llETBottomMargin + imgListHeight + dp2px(33)
            // 高度下限为锚点高度
            return result.coerceAtLeast(anchorHeight)
        }

    /**
     * 描述 Context 的夜间模式、uiMode 与字体缩放
     */
    private fun Context?.describeNight(): String {
        // Builds a tag such as `SomeContext@1a2b:night(uiMode=0x21,font=1.0)`: class name,
        // identity hash in hex, night flag, full `uiMode` in hex and font scale.
        if (this == null) return "null"
        val configuration = resources.configuration
        val nightFlag = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return javaClass.simpleName + "@" + System.identityHashCode(this).toString(16) + ":" +
            nightFlagName(nightFlag) + "(uiMode=0x" + configuration.uiMode.toString(16) +
            ",font=" + configuration.fontScale + ")"
    }

    /**
     * 将语音识别文本填入输入框
     */
    internal fun handleAsrText(asrText: String, isEnd: Boolean) {
        // Results are accepted only while `isSendVoice` is set. A blank final result shows a
        // toast. A non-blank result replaces the whole field and puts the cursor at the end. The
        // final result clears the flag, so later callbacks are ignored.
        if (!isSendVoice) return
        if (asrText.isBlank()) {
            if (isEnd) toast("未识别到语音内容")
        } else {
            etInput.setText(asrText)
            etInput.setSelection(etInput.text.length)
        }
        if (isEnd) {
            isSendVoice = false
        }
    }

    /**
     * 离屏估算输入框高度。
     *
     * @return 输入框高度 px。
     */
    private fun calcEtHeightOffline(text: String): Int {
        // Uses the box width when it is laid out; otherwise screen width minus 12dp page margins,
        // the shadow and 11dp side margins, each taken twice. The EditText's horizontal padding is
        // then removed and the width is kept at 1 or more, because `StaticLayout` needs a positive
        // width.
        val paint = etInput.paint
        val boxW = searchBox.width.takeIf { it > 0 }
            ?: (DisplayMetrics.getwidthPixels(resources.displayMetrics)
                - dp2px(12) * 2 - shadowY * 2 - dp2px(11) * 2)
        val maxW = (boxW - etInput.paddingLeft - etInput.paddingRight).coerceAtLeast(1)
        // Empty text is measured as a single space, so the layout always has one line to take a
        // line height from.
        val str = text.ifEmpty { " " }
        val layout = StaticLayout.Builder
            .obtain(str, 0, str.length, paint, maxW)
            .setMaxLines(etInput.maxLines)
            .setEllipsize(null)
            .build()
        val lineCount = layout.lineCount
        // As in `searchBoxHeight`: fewer than `minLines` lines are padded to `minLines` line
        // heights, and more than `maxLines` are cut at line `maxLines`.
        return if (lineCount < etInput.minLines) {
            (layout.getLineBottom(0) - layout.getLineTop(0)) * etInput.minLines +
            etInput.paddingTop + etInput.paddingBottom
        } else {
            val safeLines = lineCount.coerceAtMost(etInput.maxLines)
            layout.getLineBottom(safeLines - 1) - layout.getLineTop(0) +
            etInput.paddingTop + etInput.paddingBottom
        }
    }

    /** 处理新增或删除 */
    private fun handleAddOrDelete(isShow: Boolean, isExpendTouch: Boolean = false) {
        // With the `modalQa` switch off, the add button stays hidden whatever is asked. With
        // `isExpendTouch` set, its touch area grows by 9dp before it is shown.
        val bModalOpen = AppGlobals.getAbConfigBoolean("modalQa", false)
        if (!bModalOpen) {
            ivAddOrDelete.visibility = View.GONE
            return
        }
        when {
            isShow && isExpendTouch -> {
                expandTouchView(ivAddOrDelete, dp2px(9))
                ivAddOrDelete.visibility = View.VISIBLE
            }
            isShow -> ivAddOrDelete.visibility = View.VISIBLE
            else -> ivAddOrDelete.visibility = View.GONE
        }
    }

    /** 处理语音显示/隐藏 */
    private fun handleAsr(isShow: Boolean, isExpendTouch: Boolean = false) {
        // Same rule as `handleAddOrDelete`, gated on the `asr` switch and applied to the voice
        // icon.
        val bAsrOpen = AppGlobals.getAbConfigBoolean("asr", false)
        if (!bAsrOpen) {
            ivVoice.visibility = View.GONE
            return
        }
        when {
            isShow && isExpendTouch -> {
                expandTouchView(ivVoice, dp2px(9))
                ivVoice.visibility = View.VISIBLE
            }
            isShow -> ivVoice.visibility = View.VISIBLE
            else -> ivVoice.visibility = View.GONE
        }
    }

    /**
     * 处理软键盘高度变化。根据键盘高度驱动搜索框动画，并处理键盘关闭时的退出逻辑。
     */
    private fun handleKeyboardHeightChanged(keyboardHeight: Int) {
        // Any report means the provider is working, so the pending retry is dropped.
        etInput.removeCallbacks(keyboardRetryRunnable)
        // Reports that arrive while paused (permission screens, other activities) are ignored, so
        // the box does not move or exit behind them.
        if (isPause) return
        logDarkModeState(
            "keyboardHeightChanged",
            view,
            "height=$keyboardHeight, initialMode=$initialMode, isNeedDismiss=$isNeedDismiss"
        )
        // A shown keyboard resets `isNeedDismiss`, so the next keyboard close exits again even if
        // a permission or login flow had cleared the flag.
        if (keyboardHeight > 0) {
            // 键盘弹出
            isNeedDismiss = true
            // Set by the panel-to-keyboard switches: the new keyboard height is recorded, the
            // panel is hidden without animation and the add button unrotates. The box is not
            // moved; it stays where the panel had put it.
            if (keepPositionOnNextKeyboardShow) {
                currentBottomHeight = keyboardHeight
                keepPositionOnNextKeyboardShow = false
                slidingPanel.hideImmediately()
                ivAddOrDelete.animate().rotation(0f).setDuration(250).start()
                return
            }
            if (initialMode == Mode.PANEL || initialMode == Mode.PANEL_AND_VOICE) {
                // 直接隐藏面板，不做动画
                slidingPanel.hideImmediately()
                // 动画复原添加按钮的旋转
                ivAddOrDelete.animate().rotation(0f).setDuration(250).start()
            }
            // In `KEYBOARD` and `KEYBOARD_AND_VOICE` nothing is moved or recorded here. Every
            // other mode becomes its keyboard counterpart, so `PANEL_AND_VOICE` becomes
            // `KEYBOARD_AND_VOICE` and, for example, `PIC` becomes `KEYBOARD`, and the box
            // animates up to the reported height.
            when (initialMode) {
                Mode.KEYBOARD, Mode.KEYBOARD_AND_VOICE -> Unit
                else -> {
                    initialMode = if (initialMode == Mode.PANEL_AND_VOICE) {
                        Mode.KEYBOARD_AND_VOICE
                    } else {
                        Mode.KEYBOARD
                    }
                    currentBottomHeight = keyboardHeight
                    animateSearchBoxTo(keyboardHeight)
                }
            }
        } else {
            // 键盘收起
            if ((initialMode == Mode.KEYBOARD || initialMode == Mode.KEYBOARD_AND_VOICE) && isNeedDismiss) {
                // Only a keyboard close in a keyboard mode, with `isNeedDismiss` still true,
                // closes the dialog. The switch methods change `initialMode` before hiding the
                // keyboard so their own close does not reach this branch.
                playExitAndDismiss()
            }
        }
    }

    /**
     * 多模态上传引导气泡
     */
    private fun handleMultiModalShowTip() {
        // Shown only with the `modalQa` switch on and in a panel mode; `slidingPanel.onShown`
        // calls it.
        val bModalOpen = AppGlobals.getAbConfigBoolean("modalQa", false)
        if (bModalOpen && (initialMode == Mode.PANEL || initialMode == Mode.PANEL_AND_VOICE)) {
            // 延迟 300ms 展示气泡，3 秒后自动关闭
            mHandler.postDelayed({
                // Checked after the 300 ms delay, because the button may have been hidden or the
                // fragment paused in between. The bubble sits 12dp above the button and is closed
                // 3 s later if it is still open.
                if (ivAddOrDelete.visibility == View.VISIBLE && isPause.not()) {
                    bubblePopupWindow.showAbove(ivAddOrDelete, y = -dp2px(12))
                    mHandler.postDelayed({
                        if (bubblePopupWindow.isShowing) {
                            bubblePopupWindow.dismiss()
                        }
                    }, 3000)
                }
            }, 300)
        }
    }


    private fun retryKeyboardFocus(fragment: InputFloatDialogFragment) {
        // Gives up unless the fragment is added, active and not exiting, the dialog is showing,
        // and the field is attached, shown and in a focused window. Only then, in a keyboard mode,
        // it focuses the field and requests an implicit keyboard.
        if (!fragment.isAdded || fragment.isPause || fragment.isExiting) return
        val dialog = fragment.dialog ?: return
        if (!dialog.isShowing || !fragment.etInput.isAttachedToWindow || !fragment.etInput.isShown) return
        if (!fragment.etInput.hasWindowFocus()) return
        val mode = fragment.initialMode
        if (mode == Mode.KEYBOARD || mode == Mode.KEYBOARD_AND_VOICE) {
            if (fragment.etInput.requestFocus()) {
                val imm = fragment.etInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(fragment.etInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    // ====== DEBUG: Dark mode triage helpers ======
    private fun logDarkModeState(stage: String, root: View? = null, extra: String = "") {
        // Collects a diagnostic string for dark-mode triage: device, SDK, theme mode, default
        // night mode, the night state of the fragment, activity, application, root view and dialog
        // decor, two theme colors resolved against the fragment context, and the voice drawable's
        // entry name.
        val ctx = context
        val activity = activity
        val app = AppGlobals.application
        val dialog = dialog
        val window = dialog?.window
        val decor = window?.decorView
        buildString {
            append("stage=").append(stage)
            append(", device=").append(Build.getMANUFACTURER()).append('/').append(Build.getMODEL())
            append(", sdk=").append(android.os.Build.VERSION.SDK_INT)
            append(", themeMode=").append(ThemeManager.getMode())
            append(", defaultNight=").append(AppCompatDelegate.getDefaultNightMode())
            append(", frag=").append(ctx.describeNight())
            append(", activity=").append(activity.describeNight())
            append(", app=").append(app.describeNight())
            append(", root=").append(root.describeNight())
            append(", dialogDecor=").append(decor.describeNight())
            append(", token_bg=").append(resolveColorForLog(ctx, R.color.token_bg))
            append(", token_outline=").append(resolveColorForLog(ctx, R.color.token_outline))
            append(", voiceDrawable=").append(resolveDrawableNameForLog(R.drawable.ah_aic_icon_chat_voice))
            if (extra.isNotEmpty()) {
                append(", ").append(extra)
            }
        }
    }

    /**
     * `root` and `decor` are `View?`, so they use this overload, which reports only the night flag
     * of the view's context. The `Context?` receivers use the longer form above.
     */
    private fun View?.describeNight(): String {
        if (this == null) return "null"
        val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return when (mode) {
            Configuration.UI_MODE_NIGHT_NO -> "notnight"
            Configuration.UI_MODE_NIGHT_YES -> "night"
            Configuration.UI_MODE_NIGHT_UNDEFINED -> "undefined"
            else -> "unknown($mode)"
        }
    }

    /**
     * Maps the masked night bits of `uiMode` to a word; any other value is shown as `unknown(n)`.
     */
    private fun nightFlagName(flag: Int): String {
        return when (flag) {
            Configuration.UI_MODE_NIGHT_NO -> "notnight"
            Configuration.UI_MODE_NIGHT_YES -> "night"
            Configuration.UI_MODE_NIGHT_UNDEFINED -> "undefined"
            else -> "unknown($flag)"
        }
    }

    private fun resolveColorForLog(context: Context?, resId: Int): String {
        if (context == null) return "null"
        return try {
            // Resolves the color against the context theme, so a night override is reflected.
            // Opaque white prints as `#FFFFFFFF`; a missing resource prints the exception's class
            // name instead.
            val value = context.resources.getColor(resId, context.theme)
            val a = Color.alpha(value)
            val r = Color.red(value)
            val g = Color.green(value)
            val b = Color.blue(value)
            "#%02X%02X%02X%02X".format(a, r, g, b)
        } catch (t: Throwable) {
            "unresolvable(${t.javaClass.simpleName})"
        }
    }

    private fun resolveDrawableNameForLog(resId: Int): String {
        return try {
            // Entry name of the resource, or the numeric id when it cannot be resolved, including
            // when `requireContext` throws because the fragment is detached.
            requireContext().resources.getResourceEntryName(resId)
        } catch (_: Throwable) {
            resId.toString()
        }
    }

    private fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only `IME_ACTION_SEND` is handled. The text is trimmed, so whitespace-only input counts
        // as empty.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val text = etInput.text?.toString()?.trim().orEmpty()
            // Sending is refused while images are still uploading. Empty text is refused as well,
            // with a different toast when images are attached.
            if (chatImgList.isLoading()) {
                toast("请等待文件文件上传完成后发送")
            } else if (text.isEmpty()) {
                if (ChatInfoCache.size() > 0) {
                    toast("输入问题后再发送")
                } else {
                    toast("不能发送空白内容")
                }
            } else {
                // The dismiss is queued for 50 ms later, so the callback and the ASR report below
                // run before the dialog starts to go away.
                ivSend.postDelayed({ dismissSafely() }, 50)
                onSendCallback?.invoke(
                    text,
                    ChatInfoCache.getSuccessAll(),
                    asrController.isAsrUsed,
                    initialMode == Mode.VOICE || initialMode == Mode.PANEL_AND_VOICE|| initialMode == Mode.KEYBOARD_AND_VOICE,
                    asrController.asrFileManager.getAsrOssKeyList()
                )
                asrController.asrFileManager.report(text)
                // Moving to `NONE` means the keyboard closing during the dismiss does not start
                // the exit animation as well.
                initialMode = Mode.NONE
            }
            // A send action is consumed even when it is refused; any other action returns false so
            // default handling continues.
            return true
        }
        return false
    }

    /** The send key and the Enter key: the same checks and send as the keyboard's send action. */
    private fun closeQaModeAndTransition(send: Boolean) {
        // With `false` nothing happens. Both the send button and the Enter key pass `true`.
        if (send) onEditorAction(etInput, EditorInfo.IME_ACTION_SEND, null)
    }

    private fun logxf(message: String) {
        Log.d(TAG_DARK, message)
    }

    private fun dismissFragmentSafely(fragment: InputFloatDialogFragment) {
        // Does nothing when the fragment is detached or its state is already saved.
        val safeFragment = fragment.takeIf { it.isAdded && !it.isStateSaved } ?: return
        safeFragment.dismissSafely()
    }

    private fun showKeyboardInput(fragment: InputFloatDialogFragment) {
        // Uses the last known bottom, otherwise the cached keyboard height, and stores it back so
        // later switches reuse the same height.
        val targetBottom = if (fragment.currentBottomHeight > 0) {
            fragment.currentBottomHeight
        } else {
            KeyboardHeightCache.get(fragment.context)
        }
        fragment.currentBottomHeight = targetBottom

        // 显示键盘
        fragment.etInput.showSoftInput()
        fragment.animateSearchBoxTo(targetBottom)
    }

    private fun showSlidingPanel(fragment: InputFloatDialogFragment) {
        // Same height choice as `showKeyboardInput`, but opens the sliding panel at that height
        // instead of the keyboard.
        val targetBottom = if (fragment.currentBottomHeight > 0) {
            fragment.currentBottomHeight
        } else {
            KeyboardHeightCache.get(fragment.context)
        }
        fragment.currentBottomHeight = targetBottom

        // 显示滑动面板
        fragment.slidingPanel.show(0, targetBottom)
        fragment.animateSearchBoxTo(targetBottom)
    }

    /**
     * 显示“按住说话”提示
     */
    private fun showHoldTalkHint(fragment: InputFloatDialogFragment) {
        // Shows the hold-to-talk button, sets the keyboard glyph on the voice icon, and folds the
        // box down to the bottom edge.
        fragment.tvHoldTalk.visibility = View.VISIBLE
        fragment.ivVoice.text = fragment.requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)

        // 隐藏键盘和面板
        fragment.animateSearchBoxTo(0)
    }

    private fun showKeyboardInputAgain(fragment: InputFloatDialogFragment) {
        // Same steps as `showKeyboardInput`: choose a height, ask for the keyboard, and animate to
        // that height.
        val targetBottom = if (fragment.currentBottomHeight > 0) {
            fragment.currentBottomHeight
        } else {
            KeyboardHeightCache.get(fragment.context)
        }
        fragment.currentBottomHeight = targetBottom

        // 显示键盘
        fragment.etInput.showSoftInput()
        fragment.animateSearchBoxTo(targetBottom)
    }

    /**
     * 处理语音按钮点击
     */
    internal fun handleVoiceClick() {
        // Clearing `isNeedDismiss` before the guarded block keeps a screen opened from it from
        // closing the dialog through the keyboard-close or `onStop` paths.
        if(!DoctorInfoCacheManager.getInstance().isLogin){
            isNeedDismiss = false
        }
        // The block runs through `SecureTaskHelper.secureExecute`. Inside, `isNeedDismiss` is
        // cleared again because the permission prompt will hide the keyboard.
        SecureTaskHelper.secureExecute(requireContext()) {
            isNeedDismiss = false
            requestPermission(context=requireContext(),
                permissions= arrayOf(Manifest.permission.RECORD_AUDIO),
                onAllGranted = {
                    isRequestPermission = true
                    ivVoice.text = requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
                    etInput.hideSoftInput()
                    ivVoice.isSelected = !ivVoice.isSelected
                    currentBottomHeight = 0

                    voiceOverlay.showVoiceOverlay(clInput, false, dialog?.window)
                    ivVoice.singleClick{
                        // When the overlay is active, a tap on the voice icon closes it and
                        // restores the voice glyph. It dismisses only if a keyboard show has set
                        // `isNeedDismiss` again. It then reopens the panel when coming from
                        // `PANEL_AND_VOICE`, otherwise it leaves the mode as `NONE`.
                        voiceOverlay.hide()
                        ivVoice.text = requireContext().resources.getString(R.string.ah_aic_iconfont_long_sound_record)
                        ivVoice.isSelected = false
                        if(isNeedDismiss){
                            dismissFragmentSafely(this@InputFloatDialogFragment)
                        }
                        initialMode = if (initialMode == Mode.PANEL_AND_VOICE) {
                            showSlidingPanel(this)
                            Mode.PANEL
                        } else {
                            Mode.NONE
                        }
                    }
                },
                onNotGranted = {
                    isRequestPermission = true
                    animateSearchBoxTo(0)
                })


        }
     }

    /**
     * 处理录音按钮触摸事件
     */
    private fun onVoiceButtonTouch(fragment: InputFloatDialogFragment, v: View, event: MotionEvent): Boolean {
        // `ACTION_DOWN` always starts a recording. `VOICE` uses a full-size overlay with a large
        // breathing style and a cancel threshold of 40. The other modes fit the wave to `flInput`
        // (its height minus 0.5dp, inset by the box start margin plus 12.5dp), clip the top with
        // 14-pixel corners, and use a threshold of 20.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                fragment.isLongPressTriggered = true
                // 开始录音
                if(fragment.initialMode == Mode.VOICE){
                    voiceOverlay.setWaveHeightAndHorizontalMargin(0f,0)
                    voiceOverlay.setWaveMarginBottom(0)
                    voiceOverlay.setCancelThreshold(40f)
                    voiceOverlay.setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.NONE)
                    voiceOverlay.setBackgroundCornerRadius(0f)
                    voiceOverlay.handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.BIG)

                    voiceOverlay.showVoiceOverlay(clInput, excludePaddingBottom = false, window = dialog?.window)
                }else{
                    voiceOverlay.setWaveHeightAndHorizontalMargin(flInput.height - dp2px(0.5f), ( searchBox.marginStart + dp2px(12)+ dp2px(0.5f)  ).toInt())
                    voiceOverlay.setWaveMarginBottom( dp2px(0.5f).toInt())
                    voiceOverlay.setCancelThreshold(20f)
                    voiceOverlay.setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.TOP)
                    voiceOverlay.setBackgroundCornerRadius(14f)
                    voiceOverlay.handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.SMALL)
                    voiceOverlay.showVoiceOverlay(clInput, excludePaddingBottom = true, window = dialog?.window)
                }

                // The ASR session is started only after the overlay has been placed.
                asrController.handleVoiceClick()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 结束录音：根据手指位置判断操作
                if (fragment.isLongPressTriggered) {
                    fragment.isLongPressTriggered = false
                    voiceOverlay.handleOperationState()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // 拖动手指：更新操作状态
                if (fragment.isLongPressTriggered) {
                    voiceOverlay.updateTouch(event.rawX, event.rawY)
                }
            }
        }

        // The event is always consumed so this view keeps receiving the rest of the gesture.
        return true
    }



    private fun onIvVoiceTouch(fragment: InputFloatDialogFragment, v: View, event: MotionEvent): Boolean {
        // Every event reaches the gesture detector first. Until `isIvVoiceLongPressTriggered` is
        // true, movement and release are not passed to the overlay.
        ivVoiceGestureDetector.onTouchEvent(event)
        if (!isIvVoiceLongPressTriggered) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_MOVE -> voiceOverlay.updateTouch(event.rawX, event.rawY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing the flag on release makes the next gesture wait for a new long press.
                isIvVoiceLongPressTriggered = false
                voiceOverlay.handleOperationState()
            }
        }
        return true
    }

  // ==================== Animation ====================
  private fun playExitAndDismiss() {
    // `isExiting` makes this run once, even if the back button, the back area and a keyboard close
    // all fire; `updateSearchBoxHeight` also stops on it.
    if (isExiting) return
    isExiting = true
    etInput.removeCallbacks(keyboardRetryRunnable)
    // 先收键盘/面板
    when (initialMode) {
      Mode.KEYBOARD,
      Mode.KEYBOARD_AND_VOICE -> {
        hideSoftInput(etInput)
      }
      Mode.PANEL,
      Mode.PANEL_AND_VOICE -> {
        slidingPanel.hide()
      }
      else -> {}
    }
    // Logo mirror: fade out
    playLogoMirrorExitAnimation {}
    val lp = searchBox.layoutParams as ViewGroup.MarginLayoutParams
    val startTopMargin = lp.topMargin
    // A box that is not laid out uses the anchor height, so the height animation has a real start
    // value.
    val startHeight = searchBox.height.takeIf { it > 0 } ?: anchorHeight  // 0 时用 anchor 兜底
    val targetTopMargin = anchorScreenY
    val targetHeight = anchorHeight
    ivAddOrDelete.rotation = 0f
    // Equal heights: only the top margin moves to the anchor, and the side margins go from 6dp to
    // 11dp over 250 ms. With a start top of 1500 and a target of 300, a progress of 0.5 gives 900.
    if (startHeight == targetHeight) {
      // 高度不变:只把 topMargin 与水平 margin 移回 anchor
      animator?.cancel()
      val set = AnimatorSet()
      animator = set
      set.apply {
        val va = ValueAnimator.ofFloat(0f, 1f).apply {
          addUpdateListener {
            val p = it.animatedValue as Float
            val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ((targetTopMargin - startTopMargin) * p + startTopMargin).toInt()
            val sideMargin = (dp2px(5) * p + dp2px(6)).toInt()
            params.leftMargin = sideMargin
            params.rightMargin = sideMargin
            searchBox.layoutParams = params
          }
        }
        play(va)
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            dismissSafely()
          }
        })
        duration = 250
        interpolator = DecelerateInterpolator()
        start()
      }
    } else if (ChatInfoCache.size() > 0) {
      // 有图片:淡出图片列表,同时收起输入区并把 searchBox 归位
      val fadeAnim = ObjectAnimator.ofFloat(chatImgList, "alpha", 1f, 0f)
      val inputAreaTopAnim = ValueAnimator.ofInt(dp2px(80), 0)
      inputAreaTopAnim.addUpdateListener {
        val params = clInputArea.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = it.animatedValue as Int
        clInputArea.requestLayout()
      }
      val topAnim = ValueAnimator.ofInt(startTopMargin, targetTopMargin)
      topAnim.addUpdateListener {
        val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = it.animatedValue as Int
        searchBox.requestLayout()
      }
      val heightAnim = ValueAnimator.ofInt(startHeight, targetHeight)
      heightAnim.addUpdateListener {
        searchBox.layoutParams.height = it.animatedValue as Int
        searchBox.requestLayout()
      }
      val sideMarginAnim = ValueAnimator.ofInt(dp2px(6), dp2px(11))
      sideMarginAnim.addUpdateListener {
        val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        val sideMargin = it.animatedValue as Int
        params.leftMargin = sideMargin
        params.rightMargin = sideMargin
        searchBox.requestLayout()
      }
      animator?.cancel()
      animator = AnimatorSet().apply {
        playTogether(fadeAnim, inputAreaTopAnim, topAnim, heightAnim, sideMarginAnim)
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            dismissSafely()
          }
        })
        duration = 250
        interpolator = DecelerateInterpolator()
        start()
      }
    } else {
      // General case: one progress value drives the top margin, the height and the side margins
      // together. Every branch ends in `dismissSafely`.
      animator?.cancel()
      val set = AnimatorSet()
      animator = set
      set.apply {
        val va = ValueAnimator.ofFloat(0f, 1f).apply {
          addUpdateListener {
            val p = it.animatedValue as Float
            // topMargin 与 height 一起回到 anchor
            val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ((targetTopMargin - startTopMargin) * p + startTopMargin).toInt()
            params.height = ((targetHeight - startHeight) * p + startHeight).toInt()
            val sideMargin = (dp2px(5) * p + dp2px(6)).toInt()
            params.leftMargin = sideMargin
            params.rightMargin = sideMargin
            searchBox.layoutParams = params
          }
        }
        play(va)
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            dismissSafely()
          }
        })
        duration = 250
        interpolator = DecelerateInterpolator()
        start()
      }
    }
  }

  /**
   * Logo 镜像出现动画：fade in 280ms。
   */
  private fun playLogoMirrorAnimation() {
    // `isPlayLogoAnim` is not reset in this class, so the mirror fades in at most once per
    // fragment instance.
    if (isPlayLogoAnim) return
    isPlayLogoAnim = true
    ivLogoMirror.visibility = View.VISIBLE
    ivLogoMirror.alpha = 0f
    ivLogoMirror.animate()
      .alpha(1f)
      .setDuration(280)
      .start()
  }

  /**
   * Logo 镜像退出动画：fade out 250ms，结束后隐藏并回调 onEnd。
   */
  private fun playLogoMirrorExitAnimation(onEnd: () -> Unit) {
    // Alpha is forced to 1 before the fade, so the exit also plays when the entry fade has not
    // finished.
    ivLogoMirror.alpha = 1f
    ivLogoMirror.animate()
      .alpha(0f)
      .withEndAction {
        ivLogoMirror.visibility = View.GONE
        onEnd()
      }
      .setDuration(250)
      .start()
  }

    /**
     * 从缓存还原输入框内容，并以动画恢复搜索框的位置和大小
     */
    private fun restoreCatchSearchBoxTo(bottomHeight: Int, durationMs: Long = 280L) {

        (llEtInput.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = llETBottomMargin
        // Switches to the expanded layout: 5dp row margin and 14dp top padding. Cached images are
        // loaded into the list and reserve 80dp above the input area.
        flInput.setPadding(0, expendPaddingTop, 0, 0)
        val addImageHeight = if (ChatInfoCache.size() > 0) {
            chatImgList.loadFromCache()
            dp2px(80)
        } else 0

        // 输入框的高度受对话内容影响，我们需要还原输入框的历史对话，估算输入框高度
        etInput.setText(ChatInfoCache.userChat)
        etInput.setSelection(ChatInfoCache.userChat.length)

        val realLayout = etInput.layout

        // Uses the real layout when it already exists; before the first layout pass, the same
        // height is computed from a `StaticLayout` built off screen.
        val etInputHeight = if (realLayout != null) {
            val lines = realLayout.lineCount
            if (lines <= etInput.minLines) {

                // 未超过最小行，设置最小高度
                etInput.minLines * (realLayout.getLineBottom(0) - realLayout.getLineTop(0)) +
                        etInput.paddingTop + etInput.paddingBottom

            } else {
                (realLayout.getLineBottom(lines.coerceAtMost(etInput.maxLines) - 1) - realLayout.getLineTop(0)) +
                        etInput.paddingTop + etInput.paddingBottom
            }
        } else {

            // 纯离线无法获取 layout, 计算预估高度进行还原
            calcEtHeightOffline(ChatInfoCache.userChat)
        }

        // 纯文本、含图片含文本统一使用预估高度来配置整体高度布局
        val operatorHeight = etInputHeight + dp2px(14) + addImageHeight

        val bottomVideoNav = dp2px(24)
        // Operator block = text + 14dp + images. Fold height adds 24dp of bottom navigation, a
        // 10dp operation margin and the 5dp row margin. Expand height adds the 24dp of shadow. The
        // result never goes below `anchorHeight`.
        val foldHeight = bottomVideoNav + rlOperationMarginBottom +
                llETBottomMargin + operatorHeight
        val expandHeight = foldHeight + shadowY * 2

        val anchorHeight = if (expandHeight >= this.anchorHeight) {
            expandHeight
        } else this.anchorHeight

        val safeHeight = screenSafeHeight
        val recordMarginTop = (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        // Target top places the bottom edge at the requested bottom: a safe height of 2340, a
        // bottom of 900 and a box height of 400 give 1040. If the box is already there it returns
        // early, so `isFirstEnter` stays set.
        val reLayoutTargetTopMargin = safeHeight - bottomHeight - anchorHeight

        if (reLayoutTargetTopMargin == recordMarginTop) {

            // 无需动画还原
            return
        }

        animator?.cancel()
        val animList = mutableListOf<Animator>()
        // Height animates from the anchor height only when the cached content needs a different
        // size.
        if (anchorHeight != this.anchorHeight) {
            val heightAnimator = ValueAnimator.ofInt(this.anchorHeight, anchorHeight)
            heightAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                searchBox.layoutParams.height = value
                searchBox.requestLayout()
            }
            animList.add(heightAnimator)
        }


        val marginAnimator = ValueAnimator.ofInt(recordMarginTop, reLayoutTargetTopMargin)
        marginAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
            searchBox.requestLayout()
        }
        animList.add(marginAnimator)

        // Side margins narrow from 11dp to 6dp as the box leaves the anchor.
        val animatorRightMargin = ValueAnimator.ofInt(dp2px(11), dp2px(6))
        animatorRightMargin.addUpdateListener {
            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = value
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = value
            searchBox.requestLayout()
        }
        animList.add(animatorRightMargin)
        // With images, the input area is pushed down by 80dp to make room, and the image list
        // fades in.
        if (ChatInfoCache.size() > 0) {
            // 有图片才执行图片相关的动画
            val imgTopMarginAnimator = ValueAnimator.ofInt(0, dp2px(80))
            imgTopMarginAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                (clInputArea.layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
                clInputArea.requestLayout()
            }
            val imgALphaAnimator = ObjectAnimator.ofFloat(chatImgList, "alpha", 0f, 1f)

            animList.add(imgTopMarginAnimator)
            animList.add(imgALphaAnimator)
        }

        val animatorSet = AnimatorSet()
        animator = animatorSet
        animatorSet.playTogether(animList)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Clearing the flag here lets the text watcher resize the box and sends later
                // moves through `restoreSearchBoxTo`.
                isFirstEnter = false
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animatorSet.duration = durationMs// 动画时长
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.start()
    }

    private fun restoreSearchBoxTo(
        bottomHeight: Int,
        durationMs: Long = 280L,
        searchBoxHeight: Int = 0,
        onAnimationStart: (() -> Unit)? = null,
    ) {

        // `bottomHeight` 0 is the folded voice layout. It removes the row margin, uses the 10dp
        // padding, and sets the height to 10 + 14 + 24dp plus the shadow, which is 72dp in all.
        val safeHeight = screenSafeHeight
        var recordedHeight = searchBoxHeight

        if (bottomHeight == 0) {
            (llEtInput.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            flInput.setPadding(0, rlOperationMarginBottom, 0, 0)

            recordedHeight = foldPaddingTop + expendPaddingTop + dp2px(24) + shadowY * 2
        } else if (recordedHeight <= 0) {
            (llEtInput.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = llETBottomMargin
            flInput.setPadding(0, expendPaddingTop, 0, 0)
            recordedHeight = if (searchBox.height > 0) searchBox.height else anchorHeight
        }

        // Same formula as the cache restore: the top margin is the safe height minus the bottom
        // and the box height, and no animation runs if the box is already there.
        val reLayoutTargetTopMargin = safeHeight - bottomHeight - recordedHeight

        val recordMarginTop =
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        if (reLayoutTargetTopMargin == recordMarginTop) {

            // 无需动画还原
            return
        }


        animator?.cancel()
        val marginParams =
            searchBox.layoutParams as ViewGroup.MarginLayoutParams
        // Side margins animate from the current left margin to 6dp, so a box already at 6dp keeps
        // its margins.
        val rightMarginValue = intArrayOf(marginParams.leftMargin, dp2px(6))

        val animatorSet = AnimatorSet()

        val marginAnimator = ValueAnimator.ofInt(marginParams.topMargin, reLayoutTargetTopMargin)
        marginAnimator.addUpdateListener {

            // Each update listener cancels its own animator once the fragment is detached, so no
            // later frame touches views that have been removed.
            if (!isAdded) {
                marginAnimator.cancel()
                return@addUpdateListener
            }

            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
            searchBox.requestLayout()
        }

        val animatorRightMargin = ValueAnimator.ofInt(*rightMarginValue)
        animatorRightMargin.addUpdateListener {

            if (!isAdded) {
                animatorRightMargin.cancel()
                return@addUpdateListener
            }

            val value = it.animatedValue as Int
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = value
            (searchBox.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = value
            searchBox.requestLayout()
        }

        val animatorList = mutableListOf<Animator>(
            marginAnimator,
            animatorRightMargin
        )
        // The field is hidden before the fold starts; `switchVoiceToKeyboard` and
        // `switchVoiceToKeywordAndVoice` make it visible again.
        if (bottomHeight == 0) {
            etInput.visibility = View.GONE
        }

        // Height is animated only when it changes.
        val currentInputHeight = if (searchBox.height > 0) searchBox.height else anchorHeight

        if (currentInputHeight != recordedHeight) {
            val animatorHeight = ValueAnimator.ofInt(currentInputHeight, recordedHeight)
            animatorHeight.addUpdateListener {
                if (!isAdded) {
                    animatorHeight.cancel()
                    return@addUpdateListener
                }
                val value = it.animatedValue as Int
                searchBox.layoutParams.height = value
                searchBox.requestLayout()
            }
            animatorList.add(animatorHeight)

        }

        animatorSet.playTogether(animatorList)
        animatorSet.duration = durationMs
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The optional start hook runs when the set actually starts, not when this method
                // returns early.
                onAnimationStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                // Applies `imeFoldMode` to the hosting activity's window once the box has settled.
                requireActivity().window.setSoftInputMode(imeFoldMode)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.start()
        animator = animatorSet
    }

    private fun startKeyboardListener() {
        // Any earlier provider is closed, so repeated `onStart` calls do not stack observers. Each
        // report goes to `handleKeyboardHeightChanged`.
        logDarkModeState("startKeyboardListener", view)
        keyboardProvider?.close()
        keyboardProvider = KeyboardHeightProvider(
            requireActivity()
        ).apply {
            setKeyboardHeightObserver { height, _ ->
                handleKeyboardHeightChanged(height)
            }
            start()
        }
    }


    private fun switchKeywordToVoiceAndKeyword() {
        // Changes only the buttons and the mode; the keyboard and the box stay as they are.
        if (initialMode == Mode.KEYBOARD_AND_VOICE) return
        initialMode = Mode.KEYBOARD_AND_VOICE
        tvHoldTalk.visibility = View.VISIBLE
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
    }

    private fun switchKeywordAndVoiceToPanelAndVoice(targetPanelHeight: Int = currentBottomHeight) {
        // Allowed only from `KEYBOARD_AND_VOICE`. The retry is removed and the keyboard hidden
        // before the panel opens. The mode is set before the keyboard-close event arrives, so that
        // event does not start the exit.
        if (initialMode != Mode.KEYBOARD_AND_VOICE) return

        etInput.removeCallbacks(keyboardRetryRunnable)
        hideSoftInput(etInput)


        initialMode = Mode.PANEL_AND_VOICE
        // A non-positive request falls back to the current bottom height.
        pendingPanelHeight = if (targetPanelHeight > 0) targetPanelHeight else currentBottomHeight
        slidingPanel.show(0, pendingPanelHeight)
    }

    private fun switchPanelToVoiceAndPanel() {
        // Shows the hold-to-talk button next to the open panel; the box does not move.
        if (initialMode == Mode.PANEL_AND_VOICE) return
        initialMode = Mode.PANEL_AND_VOICE
        // 语音模式期间显示按住说话按钮，并将右侧图标切换为键盘(iconfont_keyword)
        tvHoldTalk.visibility = View.VISIBLE
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
    }

    private fun switchPanelAndVoiceToKeywordAndVoice() {
        // Allowed only from `PANEL_AND_VOICE`. The panel's visible height becomes the expected
        // keyboard height, and the flag makes the next keyboard-show event hide the panel without
        // moving the box. The keyboard request is posted so that it runs after the mode change.
        if (initialMode != Mode.PANEL_AND_VOICE) return

        // 记录面板当前可见高度作为期望的键盘高度
        val panelVisibleHeight = slidingPanel.visibleHeight
        if (panelVisibleHeight > 0) {
            currentBottomHeight = panelVisibleHeight
        }

        // 标记：键盘弹出事件到来时，保持当前位置
        keepPositionOnNextKeyboardShow = true

        // 切换到 KEYBOARD_AND_VOICE
        initialMode = Mode.KEYBOARD_AND_VOICE

        // 聚焦输入框并弹出键盘
        etInput.post {
            showSoftInput(etInput)
        }

    }


    private fun switchPanelToKeyboardKeepPosition() {
        // Same hand-over as above, from either panel mode to plain `KEYBOARD`.
        if (initialMode != Mode.PANEL &&initialMode !=Mode.PANEL_AND_VOICE ) return

        // 记录面板当前可见高度作为期望的键盘高度
        val panelVisibleHeight = slidingPanel.visibleHeight
        if (panelVisibleHeight > 0) {
            currentBottomHeight = panelVisibleHeight
        }
        // 标记：键盘弹出事件到来时，保持当前位置
        keepPositionOnNextKeyboardShow = true
        // 切换到键盘模式
        initialMode = Mode.KEYBOARD
        // 聚焦输入框并弹出键盘
        etInput.post {
            showSoftInput(etInput)
        }
    }

    private fun switchToPanel(targetPanelHeight: Int = currentBottomHeight) {
        // Sets the mode and opens the panel at the requested height or the current one; it does
        // not hide the keyboard.
        if (initialMode == Mode.PANEL) return

        initialMode = Mode.PANEL
        pendingPanelHeight = if (targetPanelHeight > 0) targetPanelHeight else currentBottomHeight
        slidingPanel.show(0, pendingPanelHeight)
    }

    private fun switchVoiceAndPanelToKeyword() {
        // Hides the hold-to-talk button and restores the voice glyph. The panel and the box are
        // left as they are.
        if (initialMode == Mode.KEYBOARD) return
        initialMode = Mode.KEYBOARD
        tvHoldTalk.visibility = View.GONE
        // 恢复右侧图标为语音（原iconfont_voice）
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_voice)
    }

    private fun switchVoiceAndPanelToPanel() {
        // Same as `switchVoiceAndPanelToKeyword`, but the mode becomes `PANEL`.
        if (initialMode == Mode.PANEL) return
        initialMode = Mode.PANEL
        tvHoldTalk.visibility = View.GONE
        // 恢复右侧图标为语音（原iconfont_voice）
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_voice)
    }

    private fun switchVoiceToKeyboard() {
        // Allowed only from `VOICE` or `PANEL_AND_VOICE`. It stops ASR, then undoes the fold from
        // `restoreSearchBoxTo` with bottom 0: the field is visible again, the row margin comes
        // back and the 14dp padding is restored.
        if (initialMode != Mode.VOICE && initialMode != Mode.PANEL_AND_VOICE) return
        // 停止语音识别
        asrController.stopAsr()
        initialMode = Mode.KEYBOARD
        // 恢复底部高度
        currentBottomHeight =
            currentBottomHeight.takeIf { it > 0 } ?: KeyboardHeightCache.get(context)
        val targetHeight = currentBottomHeight
        // 恢复输入框与语音按钮可见性
        etInput.visibility = View.VISIBLE

        tvHoldTalk.visibility = View.GONE
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_voice)
        // 恢复输入容器底部边距
        run {
            val lp = llEtInput.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = llETBottomMargin
        }
        // 恢复输入容器顶部内边距
        run {
            flInput.setPadding(0, expendPaddingTop, 0, 0)
            flInput.requestLayout()
        }
        // 动画过渡到键盘高度，并恢复搜索框高度
        animateSearchBoxTo(targetHeight, searchBoxHeight = searchBoxHeight)
        // 100 ms later it shows the keyboard, closes the panel and unrotates the add button.
        etInput.postDelayed({
            showSoftInput(etInput)
            slidingPanel.hide()
            ivAddOrDelete.animate().rotation(0f).setDuration(250)
                .start()
        }, 100L)
    }

    private fun switchVoice() {
        // Closes whatever is open (keyboard or panel), switches to the keyboard glyph and folds
        // the box to the bottom edge.
        if (initialMode == Mode.VOICE) return
        val hasKeyboardOpen =
            initialMode == Mode.KEYBOARD_AND_VOICE || initialMode == Mode.KEYBOARD
        if (hasKeyboardOpen) {
            etInput.removeCallbacks(keyboardRetryRunnable)
            hideSoftInput(etInput)
        } else if (initialMode == Mode.PANEL || initialMode == Mode.PANEL_AND_VOICE) {
            slidingPanel.hide()
            ivAddOrDelete.animate().rotation(0f).setDuration(250)
                .start()
        }
        initialMode = Mode.VOICE
        tvHoldTalk.visibility = View.VISIBLE

        // 右侧由语音切换为键盘图标
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)

        animateSearchBoxTo(0)
    }

    private fun restoreSearchBoxHeight(animator: ValueAnimator, update: ValueAnimator) {
        // Update-listener helper: it cancels when the fragment is detached, otherwise applies the
        // animated value as the box height.
        if (!isAdded) {
            animator.cancel()
            return
        }
        val lp = searchBox.layoutParams
        lp.height = update.animatedValue as Int
        searchBox.requestLayout()
    }

    private fun restoreSearchBoxMargins(animator: ValueAnimator, update: ValueAnimator) {
        // Same guard as above, applying the animated value to both side margins.
        if (!isAdded) {
            animator.cancel()
            return
        }
        val lp = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = update.animatedValue as Int
        lp.rightMargin = update.animatedValue as Int
        searchBox.requestLayout()
    }
    override fun getLayoutId(): Int = R.layout.lay_ah_aic_input_float_dialog

    override fun getViewModelClass(): Class<SessionInputViewModel> {
        return SessionInputViewModel::class.java
    }

    override fun onStart() {
        // The window is made full screen, transparent and undimmed, with no window animation; the
        // box animates itself. It draws behind the system bars with dark status-bar icons.
        super.onStart()
        dialog?.let {
            val window = it.window ?: return@let
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setWindowAnimations(0)

                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
                // `ADJUST_NOTHING` stops the window from resizing for the keyboard; the box is
                // positioned from the height reports instead.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                logDarkModeState(
                    "onStart.windowConfigured",
                    view,
                    "systemUi=0x${decorView.systemUiVisibility.toString(16)}"
                )
            }

            // An outside tap does not close the dialog, and top gravity makes each `topMargin` a
            // screen Y coordinate.
            it.setCanceledOnTouchOutside(false)
            val attrs = window.attributes
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT
            attrs.gravity = Gravity.TOP
            window.attributes = attrs

            // The retry is removed before it is posted again, so repeated `onStart` calls keep a
            // single pending copy.
            etInput.removeCallbacks(keyboardRetryRunnable)
            if ((initialMode == Mode.KEYBOARD) || (initialMode == Mode.KEYBOARD_AND_VOICE)) {
                etInput.postDelayed(keyboardRetryRunnable, 300)
            }

            startKeyboardListener()
        }
    }

    override fun onStop() {
        // Leaving the foreground pauses ASR and closes the dialog unless `isNeedDismiss` was
        // cleared by a login, permission, album or preview flow.
        etInput.removeCallbacks(keyboardRetryRunnable)
        super.onStop()
        asrController.pause()
        if (!isNeedDismiss) return
        dialog?.takeIf { it.isShowing }?.let {
            dismissAllowingStateLoss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Blocks keyboard reactions until `onResume`.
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
        // The keyboard is re-shown only after a flow that had cleared `isNeedDismiss`, and only in
        // a keyboard mode.
        if (isNeedDismiss) return
        etInput.takeIf { initialMode == Mode.KEYBOARD || initialMode == Mode.KEYBOARD_AND_VOICE }?.showSoftInput()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless and translucent, so only the box and its own background area are drawn.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)

        // Moves the anchor up by `shadowY` and makes it taller by two `shadowY`. With a `shadowY`
        // of 36 px, an anchor at 600 that is 150 px tall becomes top 564 and height 222.
        anchorScreenY = (arguments?.getInt(ARG_ANCHOR_SCREEN_Y) ?: 0) - shadowY
        anchorHeight = (arguments?.getInt(ARG_ANCHOR_HEIGHT) ?: 0) + shadowY * 2

        val modeName = arguments?.getString(ARG_INITIAL_MODE)
        // A missing or unknown mode name falls back to `KEYBOARD`.
        initialMode = modeName?.let { runCatching { Mode.valueOf(it) }.getOrNull() } ?: Mode.KEYBOARD

        logoScreenX = arguments?.getInt(ARG_LOGO_X) ?: 0
        logoScreenY = arguments?.getInt(ARG_LOGO_Y) ?: 0
        logoWidth = arguments?.getInt(ARG_LOGO_W) ?: 0
        logoHeight = arguments?.getInt(ARG_LOGO_H) ?: 0

        mHint = arguments?.getString(ARG_HINT) ?: "继续问医学问题..."

        // Cached content forces a `PANEL` start into `KEYBOARD`.
        if (ChatInfoCache.size() > 0 && initialMode == Mode.PANEL) {
            //如果有数据，则不能打开panel面板
            initialMode = Mode.KEYBOARD
        }
        logDarkModeState(
            "onCreate",
            extra = "saved=${savedInstanceState != null}, initialMode=$initialMode"
        )
        asrController.preload()
    }

    /** 隐藏面板 */
    fun hidePanel() {
        // Clears the pending height so a later panel open does not reuse it.
        pendingPanelHeight = 0
        slidingPanel.hide()
    }

    override fun onDestroyView() {
        logDarkModeState(
            "onDestroyView",
            view
        )
        // Timers, ASR, the keyboard observer, both animators and the bubble are all stopped before
        // the views are released, so none of them can reach a destroyed view.
        etInput.removeCallbacks(keyboardRetryRunnable)
        asrController.destroy()
        keyboardProvider?.close()
        keyboardProvider = null
        animator?.cancel()
        heightAnimator?.cancel()
        // 清除所有未执行的 Handler 回调
        mHandler.removeCallbacksAndMessages(null)
        if (bubblePopupWindow.isShowing) {
            bubblePopupWindow.dismiss()
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The external callback runs after the base class has handled the dismiss.
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    internal fun switchVoiceToKeywordAndVoice() {
        // Stops ASR, picks the current bottom height or the cached keyboard height, and restores
        // the field and the expanded layout. The box animates up using the field's current height,
        // and the keyboard is requested 100 ms later.
        if (initialMode == Mode.KEYBOARD_AND_VOICE) return
        asrController.stopAsr()
        initialMode = Mode.KEYBOARD_AND_VOICE
        var currentKeyboardHeight = 0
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
        animateSearchBoxTo(currentKeyboardHeight, searchBoxHeight = searchBoxHeight)
        etInput.postDelayed({ etInput.showSoftInput() }, 100)
    }

    private fun switchVoiceToPanelAndVoice() {
        // Allowed only from `VOICE`. It restores the expanded layout, animates the box to the
        // keyboard height, and opens the panel at that same height.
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
        animateSearchBoxTo(currentKeyboardHeight, searchBoxHeight = searchBoxHeight)
        pendingPanelHeight = currentKeyboardHeight
        slidingPanel.show(0, pendingPanelHeight)
    }

    /**
     * Formats an ARGB int as eight hex digits, for example `#FF000000` for opaque black.
     */
    private fun Int.toHexColor(): String = String.format("#%08X", this)

    /** 根据当前状态更新搜索框高度 */
    private fun updateSearchBoxHeight(
        animate: Boolean = false,
        durationMs: Long = ANIM_DURATION,
    ) {
        // 退出过程中跳过高度更新
        if (isExiting) return
        // Skipped during the exit animation, when there is no text layout yet, and when the height
        // already matches.
        val offsetHeight = searchBoxHeight
        if (offsetHeight == 0) return

        val lp = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        if (lp.height == offsetHeight) return

        val safeBottom = screenSafeHeight

        // When animated with a known bottom, the height and the top margin move together so the
        // bottom edge stays put. With a safe height of 2340 and a bottom of 900, growing from 300
        // to 360 moves the top from 1140 to 1080.
        if (animate && currentBottomHeight > 0) {
            val startHeight = lp.height
            val startTopMargin = lp.topMargin
            val endTopMargin = safeBottom - currentBottomHeight - offsetHeight

            heightAnimator?.cancel()
            heightAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = durationMs
                interpolator = DecelerateInterpolator()
                addUpdateListener { va ->
                    val progress = va.animatedValue as Float
                    val params = searchBox.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = (startHeight + (offsetHeight - startHeight) * progress).toInt()
                    params.topMargin =
                        (startTopMargin + (endTopMargin - startTopMargin) * progress).toInt()
                    searchBox.layoutParams = params
                }
                start()
            }
        } else {
            // Without animation, the height changes at once; the top margin is adjusted only when
            // a bottom is known.
            lp.height = offsetHeight
            if (currentBottomHeight > 0) {
                lp.topMargin = safeBottom - currentBottomHeight - offsetHeight
            }
            searchBox.layoutParams = lp
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logDarkModeState("onViewCreated.begin", view)

        flInput = view.findViewById<FrameLayout>(R.id.fl_input)
        clTitle = view.findViewById<ConstraintLayout>(R.id.cl_title)
        ivLogoMirror = view.findViewById<View>(R.id.iv_logo_mirror)
        clInput = view.findViewById<ConstraintLayout>(R.id.cl_input)
        clInputArea = view.findViewById<ConstraintLayout>(R.id.cl_input_area)
        ivVoice = view.findViewById<IconFont>(R.id.iv_voice)
        ivSend = view.findViewById<View>(R.id.iv_send)
        chatImgList = view.findViewById<ChatImageListView>(R.id.chat_img_list)
        // Spaces the children of `ll_space` 18dp apart.
        view.findViewById<SpacingLinearLayout>(R.id.ll_space).setChildSpacingDp(18)
        searchBox = view.findViewById<ConstraintLayout>(R.id.input_float_search_box)
        etInput = view.findViewById<EditText>(R.id.et_input_float)
        panelContent = view.findViewById<SlidingPanelContentView>(R.id.panel_content)
        ivAddOrDelete = view.findViewById<View>(R.id.iv_add_or_delete)
        llEtInput = view.findViewById<LinearLayout>(R.id.ll_et_input)
        tvHoldTalk = view.findViewById<TextView>(R.id.tv_hold_talk)
        // The hold-to-talk button records while it is pressed and decides on release.
        tvHoldTalk.setOnTouchListener { v, event ->
            onVoiceButtonTouch(this, v, event)
        }

        // The back area and the back arrow both play the exit animation instead of dismissing at
        // once.
        view.findViewById<View>(R.id.back_view).click {
            playExitAndDismiss()
        }
        handleAddOrDelete(true, true)
        flInput.click {
            etInput.showSoftInput()
        }
        view.findViewById<View>(R.id.iv_back).click {
            playExitAndDismiss()
        }
        ivVoice.setOnTouchListener { v, event ->
            onIvVoiceTouch(this, v, event)
        }
        handleAsr(true, true)
        ivSend.click {
            //发送按钮点击
            if (chatImgList.checkFileUploadStatus()) {
                etInput.hideSoftInput()
                asrController.stopAsr()
                closeQaModeAndTransition(true)
            }
        }

        if (mHint.isNotBlank()) {
            etInput.hint = mHint
        }

        // The box grows from two to five visible lines. The text wraps instead of scrolling
        // sideways, and its length is capped by the configured query limit.
        etInput.maxLines = 5
        etInput.minLines = 2
        etInput.setHorizontallyScrolling(false)
        etInput.filters = arrayOf(InputFilter.LengthFilter(CatchUtils.getQaMaxQueryLen()))

        // 设置输入变化监听
        etInput.addTextChangedListener(asrController.createInputTextWatcher())

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The send button appears only for non-blank text. Each edit is stored in
            // `ChatInfoCache.userChat` so the next open can restore it.
            override fun afterTextChanged(s: Editable?) {
                if (etInput.text.toString().isBlank()) {
                    ivSend.visibility = View.GONE
                } else {
                    ivSend.visibility = View.VISIBLE
                }
                ChatInfoCache.userChat = etInput.text.toString()

                //底部高度尚未确定时不更新布局
                if (currentBottomHeight <= 0) return

                //首次进入时不更新布局
                if (isFirstEnter) return

                // Resizing waits until a bottom height is known and the first entry has finished,
                // so typing does not fight the opening animation.
                updateSearchBoxHeight()
            }

        })

        slidingPanel = view.findViewById(R.id.sliding_panel)
        // The album opens with the images already in the cache selected, up to the configured
        // maximum.
        albumPanel = view.findViewById<AlbumPanelView>(R.id.album_panel).apply {
            setSelectedPhotos(
                CatchUtils.getMaxImgCount(),
                ChatInfoCache.getAll().map {
                    Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                }
            )
            //同步已选图片到图片列表
            onSelectionChanged = {
                asrController.stopAsr()
                chatImgList.syncFiles(it)
            }
            onConfirmUpload = {
                asrController.stopAsr()
                chatImgList.syncFiles(it)
            }
            //模式切换时重置占位UI
            onStandaloneStateChanged = { isBig ->
                if (isBig) {
                    ivAddOrDelete.rotation = 0f
                    asrController.stopAsr()
                    initialMode = Mode.PIC
                    isNeedDismiss = false
                } else {
                    ivAddOrDelete.rotation = 45f
                }
            }
            onExpandStateChanged = {
                if (it) {
                    //设置光标到末尾
                    etInput.setSelection(etInput.text.length)
                }
            }
            // A camera capture switches to `CAMERA`; the files are added only when `isAdd` is
            // true.
            onTakeCamera = { files, isAdd ->
                initialMode = Mode.CAMERA
                asrController.stopAsr()
                if (isAdd) {
                    chatImgList.addFiles(files)
                }
            }
        }

        //主动拉起面板（相册加本地等）
        chatImgList.setOnPlaceholderClick {
            // The selection is refreshed from the cache on each tap. When the panel is closed, the
            // album opens full size in `PIC` mode and the dialog is kept alive.
            albumPanel.setSelectedPhotos(
                CatchUtils.getMaxImgCount(),
                ChatInfoCache.getAll().map {
                    Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                }
            )
            asrController.stopAsr()
            //面板未展开时切换为相册模式
            if (slidingPanel.visibleHeight <= 0) {
                initialMode = Mode.PIC
                isNeedDismiss = false
            }
            albumPanel.expand(slidingPanel.visibleHeight <= 0)
        }
        // When the image list changes size, the box is resized at once, without animation.
        chatImgList.setOnContentSizeCallBack {
            //更新父容器区域大小
            updateSearchBoxHeight(false)
        }
        // While a preview is open the dialog is kept alive; closing the preview allows dismissal
        // again.
        chatImgList.setOnPreviewStatus {
            isNeedDismiss = !it
        }
        panelContent.setPhotoPathCallBack {
            asrController.stopAsr()
            chatImgList.addFiles(it)
        }
        //用户操作单张占位点击事件
        panelContent.onPhotoClick = {
            asrController.stopAsr()
            isNeedDismiss = false
            requestPermission(
                requireContext(),
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                onGranted = {
                    //获取相册权限成功
                    albumPanel.visibility = View.VISIBLE
                    albumPanel.setSelectedPhotos(
                        CatchUtils.getMaxImgCount(),
                        ChatInfoCache.getAll().map {
                            Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                        }
                    )
                    albumPanel.expand(true)
                },
                onNotGranted = {
                    Toast.makeText(requireContext(), R.string.ah_aic_permissions_denied_qa, Toast.LENGTH_SHORT).show()
                }
            )
        }

        //处理加号点击
        ivAddOrDelete.click {
            // Each tap on the add button is tracked with the chat id, the current text, the
            // feature id and the source.
            trackClicked(
                "/BrireTecMall.ali_dr.pic",
                "/BrireTecMall.ali_dr.pic_img_select",
                spm = "a2jk0e.pic.img.select"
            ) {
                put("chatId", viewModel.chatId)
                put("user_chat", etInput.text.toString())
                put("featureId", viewModel.featureId)
                put("chatSource", viewModel.chatSource)
            }
            asrController.stopAsr()
            if (!DoctorInfoCacheManager.getInstance().isLogin) {
                isNeedDismiss = false
            }
            // At the image limit it goes straight to the camera through the panel; otherwise it
            // shows the album with the current selection.
            SecureTaskHelper.secureExecute(requireContext(), action = {
                //登录成功回调
                if (chatImgList.getFiles().size >= CatchUtils.getMaxImgCount()) {
                    //图片超限时，直接唤起相机
                    panelContent.visibility = View.VISIBLE
                    panelContent.openCamera()
                    showSlidingPanel(this@InputFloatDialogFragment)
                } else {
                    albumPanel.visibility = View.VISIBLE
                    albumPanel.setSelectedPhotos(
                        CatchUtils.getMaxImgCount(),
                        ChatInfoCache.getAll().map {
                            Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                        }
                    )
                }
            })
        }

        //更新ui
        if (anchorHeight > 0) {
            // The box starts exactly over the anchor, shadow included, before any movement.
            searchBox.layoutParams = searchBox.layoutParams.apply {
                height = anchorHeight
            }
        }
        (searchBox.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = anchorScreenY
        searchBox.requestLayout()

        //构建外部面板内容
        onBuildPanel?.invoke(slidingPanel)
        // Each time the panel finishes showing, the add button turns to 45°, the box moves above
        // the panel's visible height and the bubble tip is scheduled.
        slidingPanel.onShown = {
            ivAddOrDelete.animate().rotation(45f).setDuration(250).start()
            animateSearchBoxTo(slidingPanel.visibleHeight)
            handleMultiModalShowTip()

        }
        albumPanel.bindSlidingPanel(slidingPanel, panelContent)

        //回车发送消息(非换行操作)
        etInput.setOnEditorActionListener { _, actionId, event ->
            if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                closeQaModeAndTransition(true)
            }
            actionId == EditorInfo.IME_ACTION_DONE
        }

        trackExposure(
            "/BrireTecMall.ali_dr.qa_inter",
            "/BrireTecMall.ali_dr.qa_inter_exp",
            spm = "a2jk0e.qa_inter.exp"
        ) {
            // Null values in `trackParams` are sent as empty strings.
            putAll(trackParams.mapValues { it.value.orEmpty() })
            put("source", "main")
        }

        // 根据初始模式设置焦点和状态
        logDarkModeState("onViewCreated.beforeInitialMode", view, "initialMode=$initialMode")
        // Keyboard, voice and keyboard-plus-voice starts post a keyboard request until the field
        // is attached, and a panel start waits for the panel to be laid out. `KEYBOARD_AND_VOICE`
        // also shows the hold-to-talk button and the keyboard glyph.
        when (initialMode) {
            Mode.KEYBOARD -> {
                etInput.post {
                    etInput.showSoftInput()
                }
            }
            Mode.PANEL -> slidingPanel.post {
                showSlidingPanel(this@InputFloatDialogFragment)
            }

            Mode.VOICE -> {
                etInput.post {
                    etInput.showSoftInput()
                }
            }

            Mode.KEYBOARD_AND_VOICE -> {
                ivVoice.setText(requireContext().resources.getString(R.string.ah_aic_iconfont_keyword))
                tvHoldTalk.visibility = View.VISIBLE
                etInput.post {
                    etInput.showSoftInput()
                }
            }

            else -> {
            }
        }
    }

    fun setOnBuildPanel(onBuildPanel: ((SlidingPanelView) -> Unit)?) {
        // Must be called before the view is created, because it is invoked only once, in
        // `onViewCreated`.
        this.onBuildPanel = onBuildPanel
    }

    fun setOnDismissCallback(onDismissCallback: (() -> Unit)?) {
        this.onDismissCallback = onDismissCallback
    }

    fun setOnSendCallback(onSendCallback: ((String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit)?) {
        this.onSendCallback = onSendCallback
    }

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
        /**
         * Same key string as `ARG_ANCHOR_Y`; `onCreate` reads the anchor Y through this one.
         */
        private const val ARG_ANCHOR_SCREEN_Y = "anchor_screen_y"
        private const val ANIM_DURATION = 200L
        fun newInstance(
            mHint: String = "继续问医学问题...",
            anchorScreenY: Int,
            anchorHeight: Int,
            initialMode: Mode = Mode.KEYBOARD,
            logoScreenX: Int = 0,
            logoScreenY: Int = 0,
            logoWidth: Int = 0,
            logoHeight: Int = 0,
            logoAnimationEnable: Boolean = true
        ): InputFloatDialogFragment {
            // The literal keys written here match the `ARG_` constants that `onCreate` reads back.
            return InputFloatDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("anchor_screen_y", anchorScreenY)
                    putInt("anchor_height", anchorHeight)
                    putString("initial_mode", initialMode.name)
                    putInt("logo_screen_x", logoScreenX)
                    putInt("logo_screen_y", logoScreenY)
                    putInt("logo_width", logoWidth)
                    putInt("logo_height", logoHeight)
                    putString("hint", mHint)
                    putBoolean("show_logo_animation", logoAnimationEnable)
                }
            }
        }
    }
}
