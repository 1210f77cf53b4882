package com.briretec.llm.assistant.component

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.marginStart
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.singleClick
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.taobao.selvodor.utils.KeyboardHeightCache

/**
 * Bottom input dialog for the chat assistant. It switches between keyboard, sliding panel and
 * hold-to-talk voice input, and passes the text, uploaded files and speech-to-text data to
 * onSendCallback.
 */
class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {

    internal lateinit var clInput: ConstraintLayout
    private lateinit var slidingPanel: SlidingPanelView
    private lateinit var tvHoldTalk: TextView
    private lateinit var ivVoice: IconFont
    internal var isNeedDismiss = true
    private var isExiting = false

    /**
     * The VOICE, KEYBOARD_AND_VOICE and PANEL_AND_VOICE modes all mark a send as voice input in
     * onEditorAction.
     */
    enum class Mode {
        KEYBOARD, //键盘
        PANEL,
        PIC, //图片
        NONE,
        CAMERA,
        KEYBOARD_AND_VOICE,
        VOICE,
        PANEL_AND_VOICE
    }


    internal lateinit var chatImgList: ChatImageListView
    internal lateinit var etInput: EditText
    internal lateinit var searchBox: ConstraintLayout
    internal lateinit var flInput: FrameLayout
    internal lateinit var ivSend: View
    internal var initialMode: Mode = Mode.KEYBOARD
    private var currentBottomHeight = 0

    private var onSendCallback: ((String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit)? = null

    /**
     * Both lazies call requireContext() when first read, so their first access must happen while
     * the fragment is attached.
     */
    internal val asrController: AsrInputController by lazy {
        AsrInputController(
            lifecycleOwner = this,
            getText = { etInput.text?.toString() },
            setText = { etInput.setText(it) },
            onShowLoading = { toast("请稍等") },
            onRequestPermissions = { onResult ->
                requestPermission(
                    requireContext(),
                    permissions = arrayOf(Manifest.permission.RECORD_AUDIO),
                    onAllGranted = { onResult(true) },
                    onNotGranted = { onResult(false) }
                )
            },
            onAsrCallbackSingle = {
                if (initialMode == Mode.VOICE) {
                    // Single-shot recognition results are applied only in VOICE mode. Once a send
                    // resets the mode to NONE, late results no longer overwrite the field.
                    setText(it)
                }
            },
            onAsrCallbackContinuous = {
                setText(it)
            }
        )
    }

    internal val voiceOverlay: VoiceRecordingOverlay by lazy {
        VoiceRecordingOverlay(
            context = requireContext(),
            onOperationPerformed = { operationType, hasContent ->
                when (operationType) {
                    PlayVoiceOpt.SEND -> {
                        if (hasContent) {
                            // Goes through the same checks as the keyboard send key, so an upload
                            // in progress still blocks the send.
                            onEditorAction(etInput, EditorInfo.IME_ACTION_SEND, null)

                        } else {
                            // Sending with no recognized content clears the field and returns the
                            // user to typing.
                            setText("")
                            etInput.requestFocus()
                            etInput.showSoftInput()
                        }
                    }

                    PlayVoiceOpt.EDIT -> {
                        etInput.requestFocus()
                        etInput.showSoftInput()
                    }

                    PlayVoiceOpt.CANCEL -> {
                        setText("")
                        etInput.requestFocus()
                        etInput.showSoftInput()
                    }

                    PlayVoiceOpt.MUTE -> {
                        asrController.startVoiceToText()
                    }
                }

            },
            onVoiceStateChange = { isFinish ->
                if (isFinish) {
                    ivVoice.isSelected = false
                    ivVoice.setText(getString(R.string.ah_aic_iconfont_long_sound_record))
                    // PANEL_AND_VOICE keeps the dialog open when recording ends. Other modes close
                    // only while isNeedDismiss is still true.
                    if (initialMode != Mode.PANEL_AND_VOICE) {
                        if(isNeedDismiss){
                            dismissFragmentSafely(this@InputFloatDialogFragment)
                        }

                    }
                } else {
                    ivVoice.isSelected = true
                    // Collapses the keyboard or panel area while recording.
                    animateSearchBoxTo(0)
                }
            }
        )
    }

    private val ivVoiceGestureDetector: GestureDetector by lazy {
        GestureDetector(
            requireContext(),
            IvVoiceGestureListener(
                onVoiceOverlayRequested = { requester ->
                    voiceOverlay.setOverlayContainer(flInput, true, dialog?.window)
                    requester.onVoiceOverlayRequested()
                },
                onNewInteraction = { voiceOverlay.resetOperationState() },
                onRecordingFinished = { voiceOverlay.handleOperationState() },
                onRecordingStarted = { asrController.startVoiceToText() },
                isRecording = { asrController.getIsRecordingStatus() }
            )
        )
    }

    /**
     * Uses the key "request_permission" with a default of false.
     */
    private val isRequestPermissionDelegate = SpDelegate(AppGlobals.application,"request_permission",false)

    internal var isRequestPermission: Boolean by isRequestPermissionDelegate

    private var isPause = false

    private var isLongPressTriggered = false

    private fun retryKeyboardFocus(fragment: InputFloatDialogFragment) {
        // Retries only while the dialog is visible and has window focus. Without window focus, the
        // input method ignores the show request.
        if (!fragment.isAdded || fragment.isPause || fragment.isExiting) return
        val dialog = fragment.dialog ?: return
        if (!dialog.isShowing || !fragment.etInput.isAttachedToWindow || !fragment.etInput.isShown) return
        if (!fragment.etInput.hasWindowFocus()) return
        val mode = fragment.initialMode
        // Panel and voice modes must not bring the keyboard back.
        if (mode == Mode.KEYBOARD || mode == Mode.KEYBOARD_AND_VOICE) {
            if (fragment.etInput.requestFocus()) {
                val imm = fragment.etInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(fragment.etInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    // ====== DEBUG: Dark mode triage helpers ======
    private fun logDarkModeState(stage: String, root: View? = null, extra: String = "") {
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

    private fun View?.describeNight(): String {
        if (this == null) return "null"
        // Masks out the non-night bits of uiMode so only the night flag is compared.
        val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return when (mode) {
            Configuration.UI_MODE_NIGHT_NO -> "notnight"
            Configuration.UI_MODE_NIGHT_YES -> "night"
            Configuration.UI_MODE_NIGHT_UNDEFINED -> "undefined"
            else -> "unknown($mode)"
        }
    }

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
            val value = context.resources.getColor(resId, context.theme)
            // Formats the color as ARGB. For example, opaque white becomes #FFFFFFFF.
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
            requireContext().resources.getResourceEntryName(resId)
        } catch (_: Throwable) {
            // Falls back to the numeric id when the entry name cannot be resolved.
            resId.toString()
        }
    }

    private fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Trimmed first, so input that is only whitespace counts as empty.
            val text = etInput.text?.toString()?.trim().orEmpty()
            // Pending uploads block sending even when text is present.
            if (chatImgList.isLoading()) {
                toast("请等待文件文件上传完成后发送")
            } else if (text.isEmpty()) {
                // The message depends on whether attachments are already cached.
                if (ChatInfoCache.size() > 0) {
                    toast("输入问题后再发送")
                } else {
                    toast("不能发送空白内容")
                }
            } else {
                // Dismissal is posted 50 ms later, so the callback and report below run while the
                // dialog is still shown.
                ivSend.postDelayed({ dismissSafely() }, 50)
                onSendCallback?.invoke(
                    text,
                    ChatInfoCache.getSuccessAll(),
                    asrController.isAsrUsed(),
                    initialMode == Mode.VOICE || initialMode == Mode.PANEL_AND_VOICE|| initialMode == Mode.KEYBOARD_AND_VOICE,
                    asrController.asrFileManager.asrOssKeyList
                )
                asrController.asrFileManager.report(text)
                // Resetting to NONE stops later single-shot speech results from refilling the
                // field.
                initialMode = Mode.NONE
            }
            // The send action is always consumed, even when it is rejected. Other actions return
            // false and keep their default handling.
            return true
        }
        return false
    }

    private fun dismissFragmentSafely(fragment: InputFloatDialogFragment) {
        // Does nothing when the fragment is detached or its state is already saved.
        val safeFragment = fragment.takeIf { it.isAdded && !it.isStateSaved } ?: return
        safeFragment.dismissSafely()
    }

    private fun showKeyboardInput(fragment: InputFloatDialogFragment) {
        // A height of 0 means unknown, so the cached keyboard height is used instead. Storing the
        // result keeps the keyboard and the panel at the same height.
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
        // Uses the same height rule as showKeyboardInput, so the panel replaces the keyboard
        // without a jump.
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
        fragment.tvHoldTalk.visibility = View.VISIBLE
        fragment.ivVoice.text = fragment.requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)

        // 隐藏键盘和面板
        fragment.animateSearchBoxTo(0)
    }

    private fun showKeyboardInputAgain(fragment: InputFloatDialogFragment) {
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
        // Logged-out users keep the dialog open after voice input.
        if(!DoctorInfoCacheManager.getInstance().isLogin){
            isNeedDismiss = false
        }
        SecureTaskHelper.secureExecute(requireContext()) {
            // Once the secure task runs, finishing a voice session no longer dismisses the dialog.
            isNeedDismiss = false
            // Both outcomes set isRequestPermission to true, so it records that the prompt was
            // shown, not that it was granted.
            requestPermission(context=requireContext(),
                permissions= arrayOf(Manifest.permission.RECORD_AUDIO),
                onAllGranted = {
                    isRequestPermission = true
                    ivVoice.text = requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
                    etInput.hideSoftInput()
                    ivVoice.isSelected = !ivVoice.isSelected
                    currentBottomHeight = 0

                    voiceOverlay.setOverlayContainer(clInput, false, dialog?.window)
                    ivVoice.singleClick{
                        voiceOverlay.hide()
                        ivVoice.text = requireContext().resources.getString(R.string.ah_aic_iconfont_long_sound_record)
                        ivVoice.isSelected = false
                        if(isNeedDismiss){
                            dismissFragmentSafely(this@InputFloatDialogFragment)
                        }
                        // PANEL_AND_VOICE returns to the sliding panel. Every other mode falls
                        // back to NONE.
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

    internal var isIvVoiceLongPressTriggered = false

    /**
     * 处理录音按钮触摸事件
     */
    private fun onVoiceButtonTouch(fragment: InputFloatDialogFragment, v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The flag is set on DOWN, so UP, CANCEL and MOVE are handled only for a gesture
                // that started here.
                fragment.isLongPressTriggered = true
                // 开始录音
                if(fragment.initialMode == Mode.VOICE){
                    voiceOverlay.setWaveHeightAndHorizontalMargin(0f,0)
                    voiceOverlay.setWaveMarginBottom(0)
                    // Full-screen voice mode uses a larger cancel threshold (40) than the inline
                    // bar (20).
                    voiceOverlay.setCancelThreshold(40f)
                    voiceOverlay.setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.NONE)
                    voiceOverlay.setBackgroundCornerRadius(0f)
                    voiceOverlay.handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.BIG)

                    voiceOverlay.showVoiceOverlay(clInput, autoCancelAndEdit = false, window = dialog?.window)
                }else{
                    // The wave covers the input frame minus a 0.5 dp border and is inset past the
                    // search box. For example, at density 2 with a 16 px start margin, the inset
                    // is 16 + 24 + 1 = 41 px.
                    voiceOverlay.setWaveHeightAndHorizontalMargin(flInput.height - dp2px(0.5f), ( searchBox.marginStart + dp2px(12)+ dp2px(0.5f)  ).toInt())
                    voiceOverlay.setWaveMarginBottom( dp2px(0.5f).toInt())
                    voiceOverlay.setCancelThreshold(20f)
                    voiceOverlay.setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.TOP)
                    voiceOverlay.setBackgroundCornerRadius(14f)
                    voiceOverlay.handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.SMALL)
                    voiceOverlay.showVoiceOverlay(clInput, autoCancelAndEdit = true, window = dialog?.window)
                }

                asrController.handleVoiceClick()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 结束录音：根据手指位置判断操作
                if (fragment.isLongPressTriggered) {
                    // Cleared before handling, so handleOperationState runs once per gesture even
                    // if both UP and CANCEL arrive.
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

        // Returns true for every action, consuming the whole gesture.
        return true
    }



    private fun onIvVoiceTouch(fragment: InputFloatDialogFragment, v: View, event: MotionEvent): Boolean {
        // The detector receives every event, including those before the long-press flag is set, so
        // it sees the sequence from DOWN onward.
        ivVoiceGestureDetector.onTouchEvent(event)
        // Until a long press is flagged, moves and releases are not forwarded to the overlay.
        if (!isIvVoiceLongPressTriggered) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_MOVE -> voiceOverlay.updateTouch(event.rawX, event.rawY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isIvVoiceLongPressTriggered = false
                voiceOverlay.handleOperationState()
            }
        }
        return true
    }

}
