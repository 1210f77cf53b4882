package com.briretec.llm.assistant.component

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.taobao.selvodor.utils.KeyboardHeightCache
import com.taobao.selvodor.utils.KeyboardHeightProvider

// Input float dialog: keyboard listener and switching between keyboard, panel and voice modes.
class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {

    enum class Mode {
        KEYBOARD, PANEL, PIC, NONE, CAMERA, KEYBOARD_AND_VOICE, VOICE, PANEL_AND_VOICE
    }

    private lateinit var slidingPanel: SlidingPanelView
    private lateinit var searchBox: ConstraintLayout
    private lateinit var ivVoice: IconFont
    private lateinit var tvHoldTalk: TextView
    private lateinit var llEtInput: LinearLayout
    private lateinit var flInput: FrameLayout
    private lateinit var etInput: EditText
    private lateinit var ivAddOrDelete: View

    private var initialMode: Mode = Mode.KEYBOARD

    private var isRequestPermission: Boolean by SpDelegate<Boolean>(AppGlobals.application,"request_permission", false)

    private var keepPositionOnNextKeyboardShow = false
    // 底部变动的高度（键盘/面板）
    private var currentBottomHeight = 0


    private var keyboardProvider: KeyboardHeightProvider? = null
    private var pendingPanelHeight = 0

    // 重试弹出软键盘
    private val keyboardRetryRunnable = Runnable { showSoftInput(etInput) }
    private val llETBottomMargin: Int
    private val expendPaddingTop: Int

    private fun startKeyboardListener() {
        logDarkModeState("startKeyboardListener", view)
        keyboardProvider = KeyboardHeightProvider(
            requireActivity()
        ).apply {
            // Only the height is used. The second observer argument is ignored.
            setKeyboardHeightObserver { height, _ ->
                handleKeyboardHeightChanged(height)
            }
            start()
        }
    }


    private fun switchKeywordToVoiceAndKeyword() {
        // Repeated calls in the same mode are no-ops, so the icon and visibility are not reset
        // twice.
        if (initialMode == Mode.KEYBOARD_AND_VOICE) return
        initialMode = Mode.KEYBOARD_AND_VOICE
        tvHoldTalk.visibility = View.VISIBLE
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
    }

    private fun switchKeywordAndVoiceToPanelAndVoice(targetPanelHeight: Int = currentBottomHeight) {
        if (initialMode != Mode.KEYBOARD_AND_VOICE) return

        // A pending keyboard retry is cancelled first so it cannot reopen the keyboard after the
        // mode becomes PANEL_AND_VOICE.
        etInput.removeCallbacks(keyboardRetryRunnable)
        hideSoftInput(etInput)


        initialMode = Mode.PANEL_AND_VOICE
        // A non-positive target falls back to currentBottomHeight, so a call with 0 while
        // currentBottomHeight is 820 opens the panel at 820.
        pendingPanelHeight = if (targetPanelHeight > 0) targetPanelHeight else currentBottomHeight
        slidingPanel.show(0, pendingPanelHeight)
    }

    private fun switchPanelToVoiceAndPanel() {
        if (initialMode == Mode.PANEL_AND_VOICE) return
        initialMode = Mode.PANEL_AND_VOICE
        // 语音模式期间显示按住说话按钮，并将右侧图标切换为键盘(iconfont_keyword)
        tvHoldTalk.visibility = View.VISIBLE
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_keyword)
    }

    private fun switchPanelAndVoiceToKeywordAndVoice() {
        if (initialMode != Mode.PANEL_AND_VOICE) return

        // 记录面板当前可见高度作为期望的键盘高度
        val panelVisibleHeight = slidingPanel.getVisibleHeight()
        // A zero visible height keeps the previous currentBottomHeight, so a collapsed panel never
        // records a zero keyboard height.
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
        if (initialMode != Mode.PANEL &&initialMode !=Mode.PANEL_AND_VOICE ) return

        // 记录面板当前可见高度作为期望的键盘高度
        val panelVisibleHeight = slidingPanel.getVisibleHeight()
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
        if (initialMode == Mode.PANEL) return

        initialMode = Mode.PANEL
        // Same fallback as the voice variant: a target of 0 or less reuses currentBottomHeight.
        pendingPanelHeight = if (targetPanelHeight > 0) targetPanelHeight else currentBottomHeight
        slidingPanel.show(0, pendingPanelHeight)
    }

    private fun switchVoiceAndPanelToKeyword() {
        if (initialMode == Mode.KEYBOARD) return
        initialMode = Mode.KEYBOARD
        tvHoldTalk.visibility = View.GONE
        // 恢复右侧图标为语音（原iconfont_voice）
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_voice)
    }

    private fun switchVoiceAndPanelToPanel() {
        if (initialMode == Mode.PANEL) return
        initialMode = Mode.PANEL
        tvHoldTalk.visibility = View.GONE
        // 恢复右侧图标为语音（原iconfont_voice）
        ivVoice.text =
            requireContext().resources.getString(R.string.ah_aic_iconfont_voice)
    }

    private fun switchVoiceToKeyboard() {
        // Only VOICE and PANEL_AND_VOICE lead here; every other mode, including
        // KEYBOARD_AND_VOICE, returns without stopping ASR.
        if (initialMode != Mode.VOICE && initialMode != Mode.PANEL_AND_VOICE) return
        // 停止语音识别
        getAsrController().stopAsr()
        initialMode = Mode.KEYBOARD
        // 恢复底部高度
        currentBottomHeight =
            currentBottomHeight.takeIf { it > 0 } ?: KeyboardHeightCache.get(context)
        // Captured after the fallback: a positive currentBottomHeight wins, otherwise the cached
        // keyboard height is the animation target.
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
        animateSearchBoxTo(targetHeight, searchBoxHeight = getSearchBoxHeight())
        // Runs 100 ms after the search box animation starts; the keyboard is requested before the
        // panel hides, then the add icon rotates back to 0 over 250 ms.
        etInput.postDelayed({
            showSoftInput(etInput)
            slidingPanel.hide()
            ivAddOrDelete.animate().rotation(0f).setDuration(250)
                .start()
        }, 100L)
    }

    private fun switchVoice() {
        if (initialMode == Mode.VOICE) return
        // Keyboard modes drop the keyboard and its retry, and panel modes close the panel. NONE,
        // PIC and CAMERA touch neither.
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

        // Voice mode animates the bottom height to 0 instead of a keyboard or panel height.
        animateSearchBoxTo(0)
    }

    private fun restoreSearchBoxHeight(animator: ValueAnimator, update: ValueAnimator) {
        // Once the fragment is detached, the animation is cancelled instead of resizing views that
        // no longer belong to it.
        if (!isAdded) {
            animator.cancel()
            return
        }
        val lp = searchBox.layoutParams
        // The cast requires an int-valued animator. A float animator would throw
        // ClassCastException here.
        lp.height = update.animatedValue as Int
        searchBox.requestLayout()
    }

    private fun restoreSearchBoxMargins(animator: ValueAnimator, update: ValueAnimator) {
        if (!isAdded) {
            animator.cancel()
            return
        }
        val lp = searchBox.layoutParams as ViewGroup.MarginLayoutParams
        // Both margins take the same animated value, so the search box shrinks or grows
        // symmetrically.
        lp.leftMargin = update.animatedValue as Int
        lp.rightMargin = update.animatedValue as Int
        searchBox.requestLayout()
    }
}
