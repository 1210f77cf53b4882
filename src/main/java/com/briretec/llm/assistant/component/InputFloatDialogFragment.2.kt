package com.briretec.llm.assistant.component

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.StaticLayout
import android.view.GestureDetector
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.asr.AsrInputController
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseDialogFragment

class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {

    /**
     * 输入面板类型
     */
    enum class Mode {
        /** 仅打开键盘 */
        KEYBOARD,

        /** 打开滑动展开面板 */
        PANEL,

        /** 图片 */
        PIC,

        /** 无键盘 */
        NONE,

        /** 打开相机 */
        CAMERA,

        /** 打开键盘和语音识别 */
        KEYBOARD_AND_VOICE,

        /** 仅打开语音识别 */
        VOICE,

        /** 打开滑动展开面板和语音识别 */
        PANEL_AND_VOICE
    }

    /**
     * 初始化模式
     */
    internal var initialMode = Mode.KEYBOARD

    /**
     * etInput 底部间距
     */
    private val llETBottomMargin: Int = dp2px(0)

    /**
     * 阴影上下间距
     */
    private val shadowY = dp2px(12)

    /**
     * 键盘高度
     */
    private var currentBottomHeight: Int = 0

    /**
     * 是否需要关闭
     */
    internal var isNeedDismiss = true

    /**
     * 安全关闭弹窗：主动 removeCallbacks + 幂等 dismiss。
     */
    internal fun dismissSafely() {
        // The retry is cancelled before the showing check, so it is dropped even when the dialog
        // is already gone. Repeated calls are no-ops.
        etInput.removeCallbacks(keyboardRetryRunnable)
        if (dialog?.isShowing != true) return
        try {
            // Allowing state loss lets dismissal run after the host state has been saved.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    // ─── 懒初始化控制器 ─────────────────────────
    private val bubblePopupWindow by lazy {
        BubblePopupWindow(requireContext())
    }
    private val ivVoiceGestureDetector: GestureDetector by lazy {
        VoiceInputGestureDetector(requireContext(), VoiceInputActionHandler(this), mHandler)
    }
    internal val asrController by lazy {
        AsrInputController(this)
    }
    internal val voiceOverlay by lazy {
        VoiceRecordingOverlay(requireContext())
    }

    /**
     * 滑动面板
     */
    private lateinit var slidingPanel: SlidingPanelView

    /** 输入框 */
    internal lateinit var etInput: EditText

    /** 输入框语音 */
    private lateinit var ivVoice: IconFont

    /** 添加/删除按钮 */
    internal lateinit var ivAddOrDelete: View

    /** 搜索框区域 */
    internal lateinit var searchBox: ConstraintLayout

    /** 图片列表 */
    internal lateinit var chatImgList: ChatImageListView

    /** 锚点高度 */
    private var anchorHeight: Int = 0

    /** 是否发送语音识别 */
    internal var isSendVoice = false

    /** 是否处于暂停状态——用于跳过 keyboardHeightChanged 处理 */
    private var isPause = false

    /**
     * 单轮 keyboard→panel 切换中，让下一次键盘显示只更新真实键盘高度，
     * 不再用已展开面板的测量高度覆盖它。
     */
    private var keepPositionOnNextKeyboardShow: Boolean = false

    /** 缓存的屏幕安全高度（全面屏可用高度），避免重复计算 */
    private var cachedScreenSafeHeight: Int = 0

    /** 扩展padding */
    private val expendPaddingTop = 0

    /** 重试键盘请求的 Runnable。 */
    internal val keyboardRetryRunnable = Runnable {
        // requireActivity would throw once detached, so the retry bails out first. It also stays
        // quiet while paused.
        if (!isAdded || isPause) return@Runnable
        WindowInsetsControllerCompat(requireActivity().window, etInput)
            .show(WindowInsetsCompat.Type.ime())
    }

    /**
     * 安全屏幕高度
     */
    private val screenSafeHeight: Int
        get() {
            // 缓存值有效时直接返回
            if (cachedScreenSafeHeight > 0) {
                // 0 means not yet measured; the first positive height is reused afterwards.
                return cachedScreenSafeHeight
            }

            val rect = Rect()
            // 通过getWindowVisibleDisplayFrame获取全面屏底部可用高度
            val decorView = dialog?.window?.decorView ?: activity?.window?.decorView
            decorView?.getWindowVisibleDisplayFrame(rect)

            // rect stays empty when there is no decor view, so bottom 0 falls back to the display
            // height. E.g. top 80, bottom 2340 gives 2260.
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
            // Returns 0 until the EditText has a layout.
            val layout = etInput.layout ?: return 0
            val lineCount = layout.lineCount
            if (lineCount <= 0) return 0
            // 行数不足 minLines 时按 minLines 计算，超过 maxLines 时按 maxLines 截断
            val innerHeight = if (lineCount <= etInput.minLines) {
                val lineHeight = layout.getLineBottom(0) - layout.getLineTop(0)
                lineHeight * etInput.minLines + etInput.paddingTop + etInput.paddingBottom
            } else {
                // Text beyond maxLines scrolls, so height is capped at maxLines lines.
                val safeLineCount = lineCount.coerceAtMost(etInput.maxLines)
                layout.getLineBottom(safeLineCount - 1) - layout.getLineTop(0) +
                    etInput.paddingTop + etInput.paddingBottom
            }

            // 如果有图片，需要加上图片列表高度
            var imgListHeight = 0
            if (chatImgList.visibility == View.VISIBLE) {
                imgListHeight = (chatImgList.height + dp2px(14))
            }

            // Adds a shadow on both sides (2 × 12dp), a 33dp constant, and the image list plus a
            // 14dp gap when shown. The total never drops below anchorHeight.
            val result = shadowY * 2 + expendPaddingTop + innerHeight +
                llETBottomMargin + imgListHeight + dp2px(33)
            // 高度下限为锚点高度
            return result.coerceAtLeast(anchorHeight)
        }

    /**
     * 描述 Context 的夜间模式、uiMode 与字体缩放
     */
    private fun Context?.describeNight(): String {
        // A null Context is logged as "null" instead of throwing.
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
        // ASR results are ignored unless a voice send is active. Each result replaces the whole
        // input text.
        if (!isSendVoice) return
        if (asrText.isBlank()) {
            if (isEnd) toast("未识别到语音内容")
        } else {
            etInput.setText(asrText)
            etInput.setSelection(etInput.text.length)
        }
        // The final result ends the voice send, so later callbacks are dropped.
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
        val paint = etInput.paint
        // Before the search box is laid out, its width is estimated as screen width minus 70dp
        // (12, 12 and 11dp, each twice).
        val boxW = searchBox.width.takeIf { it > 0 }
            ?: (DisplayMetrics.getwidthPixels(resources.displayMetrics)
                - dp2px(12) * 2 - shadowY * 2 - dp2px(11) * 2)
        // At least 1px, so StaticLayout always gets a positive width.
        val maxW = (boxW - etInput.paddingLeft - etInput.paddingRight).coerceAtLeast(1)
        // Empty text is measured as one space, so a line height still exists.
        val str = text.ifEmpty { " " }
        val layout = StaticLayout.Builder
            .obtain(str, 0, str.length, paint, maxW)
            .setMaxLines(etInput.maxLines)
            .setEllipsize(null)
            .build()
        val lineCount = layout.lineCount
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
        // With the modalQa flag off, the button stays hidden whatever isShow says.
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
        // With the asr flag off, the voice icon stays hidden whatever isShow says.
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
        // A pending IME retry is cancelled on every height report, including those ignored while
        // paused.
        etInput.removeCallbacks(keyboardRetryRunnable)
        if (isPause) return
        logDarkModeState(
            "keyboardHeightChanged",
            view,
            "height=$keyboardHeight, initialMode=$initialMode, isNeedDismiss=$isNeedDismiss"
        )
        if (keyboardHeight > 0) {
            // 键盘弹出
            isNeedDismiss = true
            // One-shot flag set for a single keyboard→panel switch. Only the real keyboard height
            // is stored, the panel is hidden and the add button unrotated. It returns before
            // initialMode changes or the search box animates, so the panel's measured height never
            // overwrites the keyboard height.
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
            when (initialMode) {
                Mode.KEYBOARD, Mode.KEYBOARD_AND_VOICE -> Unit
                else -> {
                    // Any non-keyboard mode becomes a keyboard mode once the keyboard shows. Only
                    // PANEL_AND_VOICE keeps voice; PIC, CAMERA, NONE, VOICE and PANEL all become
                    // KEYBOARD.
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
                playExitAndDismiss()
            }
        }
    }

    /**
     * 多模态上传引导气泡
     */
    private fun handleMultiModalShowTip() {
        val bModalOpen = AppGlobals.getAbConfigBoolean("modalQa", false)
        if (bModalOpen && (initialMode == Mode.PANEL || initialMode == Mode.PANEL_AND_VOICE)) {
            // 延迟 300ms 展示气泡，3 秒后自动关闭
            mHandler.postDelayed({
                // Rechecked after the 300ms delay, since the button may be hidden or the dialog
                // paused by then.
                if (ivAddOrDelete.visibility == View.VISIBLE && isPause.not()) {
                    bubblePopupWindow.showAbove(ivAddOrDelete, yOffset = -dp2px(12), showArrow = false)
                    mHandler.postDelayed({
                        // The bubble may already be closed by the time the 3s dismiss runs.
                        if (bubblePopupWindow.isShowing) {
                            bubblePopupWindow.dismiss()
                        }
                    }, 3000)
                }
            }, 300)
        }
    }

}
