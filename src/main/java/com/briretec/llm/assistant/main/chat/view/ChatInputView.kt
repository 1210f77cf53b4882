/*
 * Wraps an inflated SessionInputView as the chat input bar, forwarding its callbacks and keeping
 * its padding expanded or folded in step with a PanelHostLayout's mode. bindPanelHostView installs
 * the mode listener: KEYBOARD and PANEL expand the input, while NONE clears focus, closes the
 * panel and folds it when nothing has been entered. Most callbacks reach the inner view only in
 * onAttachedToWindow, so they should be assigned before attach. bindPanelHostView must run before
 * the inner view's open or close notifications fire, and detaching calls release.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.briretec.llm.assistant.component.PanelHostLayout
import com.briretec.llm.assistant.component.SessionInputView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.InputState
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.taobao.selvodor.utils.KeyboardHeightProvider

class ChatInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init right after inflation; every other member delegates to it.
     */
    private val viewSessionInput: SessionInputView
    /**
     * Late-initialised by bindPanelHostView; the notify lambdas set in onAttachedToWindow read it,
     * so they throw if they fire before binding.
     */
    private lateinit var panelHostLayout: PanelHostLayout
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    /**
     * Last mode reported by the host, read by isDeepBreath; starts as NONE, so isDeepBreath is
     * true until the first mode change.
     */
    private var currentLayoutState = PanelHostLayout.Mode.NONE

    var onHoldTalkLongPress: (() -> Unit)? = null
        set(value) {
            // The three hold-talk setters forward right away, unlike the plain callbacks below,
            // which wait for onAttachedToWindow.
            field = value
            viewSessionInput.setOnHoldTalkLongPress(value)
        }

    var onHoldTalkTouchMove: ((Float, Float) -> Unit)? = null
        set(value) {
            field = value
            viewSessionInput.setOnHoldTalkTouchMove(value)
        }

    var onHoldTalkRelease: (() -> Unit)? = null
        set(value) {
            field = value
            viewSessionInput.setOnHoldTalkRelease(value)
        }
    /**
     * These callbacks are copied to the inner view only on attach, so assigning one after attach
     * takes effect only on the next attach.
     */
    var onSendClick: (() -> Unit)? = null
    var onStopClick: (() -> Unit)? = null
    var onMultiModalClick: ((Boolean) -> Unit)? = null
    var onContentSizeCallBack: ((Int) -> Unit)? = null
    var onPlaceholderClick: (() -> Unit)? = null
    var onInputBoxClick: (() -> Unit)? = null
    var onShowOperation: ((Boolean) -> Unit)? = null

    init {
        // attachToRoot is true, so the layout becomes this FrameLayout's child and findViewById on
        // the next line can find the session input.
        LayoutInflater.from(context).inflate(R.layout.view_chat_input, this, true)
        viewSessionInput = findViewById(R.id.view_session_input)
    }

    private fun setupImeListener() {
    }

    internal fun bindPanelHostView(view: PanelHostLayout) {
        this.panelHostLayout = view
        // Records the new mode first, so isDeepBreath reflects it even while the branch below
        // runs.
        view.onModeChanged = {
            currentLayoutState = it
            when (it) {
                PanelHostLayout.Mode.KEYBOARD -> {
                    onShowOperation?.invoke(true)
                    // Only the keyboard branch leaves voice mode; PANEL keeps the current mode.
                    setModeState(false)
                    viewSessionInput.setShowKeyboard(true)
                    // Expands only from the folded state, animating bottom padding from down to up
                    // with the expanded top padding, so repeated switches do not replay the
                    // animation.
                    if (!viewSessionInput.isExpend()) {
                        viewSessionInput.animatePaddingBottom(
                            SessionInputView.downPaddingBottom,
                            SessionInputView.upPaddingBottom,
                            SessionInputView.expendPaddingTop
                        )
                        viewSessionInput.setKeyboardUpState()
                    }
                }

                PanelHostLayout.Mode.PANEL -> {
                    onShowOperation?.invoke(true)
                    viewSessionInput.setShowKeyboard(false)
                    if (!viewSessionInput.isExpend()) {
                        viewSessionInput.animatePaddingBottom(
                            SessionInputView.downPaddingBottom,
                            SessionInputView.upPaddingBottom,
                            SessionInputView.expendPaddingTop
                        )
                        viewSessionInput.setKeyboardUpState()
                    }
                }

                else -> {
                    // Any mode other than KEYBOARD or PANEL counts as closed: the operation area
                    // is hidden, the keyboard flag cleared, focus dropped and the panel closed.
                    onShowOperation?.invoke(false)
                    viewSessionInput.setShowKeyboard(false)
                    viewSessionInput.getEdittext().clearFocus()
                    viewSessionInput.closePanel()
                    // Folds only when the box is empty and currently expanded, so typed content
                    // keeps the input open after the keyboard goes away.
                    if (!viewSessionInput.isHasContent() && viewSessionInput.isExpend()) {
                        viewSessionInput.animatePaddingBottom(
                            SessionInputView.upPaddingBottom,
                            SessionInputView.downPaddingBottom,
                            SessionInputView.foldPaddingTop
                        )
                        viewSessionInput.setKeyboardDownState()
                    }
                }
            }
        }
        // Runs at the start of the panel's hide animation, so an empty input folds along with the
        // panel rather than after it.
        view.panelHiddeAnimStart = {
            if (!viewSessionInput.isHasContent() && viewSessionInput.isExpend()) {
                viewSessionInput.animatePaddingBottom(
                    SessionInputView.upPaddingBottom,
                    SessionInputView.downPaddingBottom,
                    SessionInputView.foldPaddingTop
                )
                viewSessionInput.setKeyboardDownState()
            }
        }
    }

    fun release() {
        keyboardHeightProvider?.close()
        keyboardHeightProvider = null
        viewSessionInput.release()
    }

    /**
     * Folds whenever expanded, without checking for content, unlike the NONE branch.
     */
    fun reset() {
        // 收起键盘状态
        if (viewSessionInput.isExpend()) {
            viewSessionInput.animatePaddingBottom(
                SessionInputView.upPaddingBottom,
                SessionInputView.downPaddingBottom,
                SessionInputView.foldPaddingTop
            )
            viewSessionInput.setKeyboardDownState()
        }
    }

    // 语音模式
    fun setVoiceMode(mode: Boolean) {
        viewSessionInput.setVoiceMode(mode)
    }

    // 录音状态
    fun setVoiceRecordingState(isRecording: Boolean) {
        viewSessionInput.setVoiceRecordingState(isRecording)
    }

    fun handleAsrText(text: String) {
        // getEdittext returns a non-null EditText, so this block always runs and hands the
        // recognised text to setInputText.
        getEdittext()?.let {
            setInputText(text)
        }
    }

    private fun setModeState(voice: Boolean) {
        viewSessionInput.setModeState(voice)
    }

    fun setInputState(state: InputState) {
        viewSessionInput.setInputState(state)
    }

    // 设置输入框提示
    fun setInputHint(hint: String) {
        viewSessionInput.setInputHint(hint)
    }

    fun clearInput() {
        viewSessionInput.clearInput()

        // Also empties the shared ChatInfoCache, so clearing the box discards the cached chat info
        // as well.
        ChatInfoCache.clearAll()
    }

    // 获取编辑框
    fun getEdittext(): EditText {
        return viewSessionInput.edittext
    }

    private fun setInputText(str: String) {
        viewSessionInput.setInputText(str)
    }

    fun getInputText(): String {
        return viewSessionInput.inputText
    }

    fun setPhotoCallBack(paths: List<Pair<String?, Uri?>>) {
        // Expands the input before attaching photos, using the same down-to-up animation as the
        // keyboard branch.
        if (!viewSessionInput.isExpend()) {
            viewSessionInput.animatePaddingBottom(
                SessionInputView.downPaddingBottom,
                SessionInputView.upPaddingBottom,
                SessionInputView.expendPaddingTop
            )
            viewSessionInput.setKeyboardUpState()
        }
        viewSessionInput.setPhotoCallBack(paths)
    }

    fun syncFiles(paths: List<Pair<String?, Uri?>>) {
        // Same expansion as setPhotoCallBack, then passes the file list to the inner view.
        if (!viewSessionInput.isExpend()) {
            viewSessionInput.animatePaddingBottom(
                SessionInputView.downPaddingBottom,
                SessionInputView.upPaddingBottom,
                SessionInputView.expendPaddingTop
            )
            viewSessionInput.setKeyboardUpState()
        }
        viewSessionInput.syncFiles(paths)

    }

    fun getShadowView(): View {
        return viewSessionInput.getShadowView()
    }

    fun openSoftInput() {
        val host = getEdittext()
        // Both branches show the soft input; only the folded case first animates the expansion.
        if (!viewSessionInput.isExpend()) {
            viewSessionInput.animatePaddingBottom(
                SessionInputView.downPaddingBottom,
                SessionInputView.upPaddingBottom,
                SessionInputView.expendPaddingTop
            )
            viewSessionInput.setKeyboardUpState()
            showSoftInput(host)
        } else {
            showSoftInput(host)
        }
    }

    fun hideKeyboard() {
        viewSessionInput.hideKeyboard()
    }

    fun isDeepBreath(): Boolean {
        // True only while the host has reported no keyboard or panel.
        return currentLayoutState == PanelHostLayout.Mode.NONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        viewSessionInput.setOnHoldTalkLongPress(onHoldTalkLongPress)
        viewSessionInput.setOnHoldTalkTouchMove(onHoldTalkTouchMove)
        viewSessionInput.setOnHoldTalkRelease(onHoldTalkRelease)
        viewSessionInput.setOnSendClick(onSendClick)
        viewSessionInput.setOnStopClick(onStopClick)
        viewSessionInput.setOnMultiModalClick(onMultiModalClick)
        viewSessionInput.setMContentSizeCallBack(onContentSizeCallBack)
        viewSessionInput.setMPlaceholderClick(onPlaceholderClick)
        viewSessionInput.setOnInputBoxClick(onInputBoxClick)
        // A keyboard request from the inner view goes through the host, so it can switch modes and
        // report KEYBOARD back to the listener.
        viewSessionInput.setNotifyOpenKeyword {
            panelHostLayout.switchToKeyboard(viewSessionInput.getEdittext())
        }
        // Closing hides the host panel and also hides the soft keyboard on the edit text.
        viewSessionInput.setNotifyClose {
            panelHostLayout.hidePanel()
            viewSessionInput.getEdittext().hideSoftInput()
        }
        setupImeListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching closes the keyboard height provider and releases the inner view.
        release()
    }
}
