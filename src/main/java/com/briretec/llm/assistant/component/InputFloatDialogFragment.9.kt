package com.briretec.llm.assistant.component

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.mvvm.BaseDialogFragment

class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {

    enum class Mode { KEYBOARD, PANEL, PIC, NONE, CAMERA, KEYBOARD_AND_VOICE, VOICE, PANEL_AND_VOICE }

    private var onSendCallback: ((String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null
    private var onBuildPanel: ((SlidingPanelView) -> Unit)? = null

    private var logoScreenX: Int = 0
    private var logoScreenY: Int = 0
    private var logoWidth: Int = 0
    private var logoHeight: Int = 0

    private var anchorScreenY: Int = 0
    private var anchorHeight: Int = 0
    private var mHint: String = ""
    /**
     * Defaults apply until the arguments are read.
     */
    private var initialMode = Mode.KEYBOARD

    fun setOnBuildPanel(onBuildPanel: ((SlidingPanelView) -> Unit)?) {
        this.onBuildPanel = onBuildPanel
    }

    fun setOnDismissCallback(onDismissCallback: (() -> Unit)?) {
        this.onDismissCallback = onDismissCallback
    }

    fun setOnSendCallback(onSendCallback: ((String, List<ChatOssInfo>, Boolean, Boolean, List<String>) -> Unit)?) {
        this.onSendCallback = onSendCallback
    }

    // ── 诊断：输出任意 View 的配置夜间状态 ──────────────────────────────
    private fun describeNight(view: View?): String {
        // A null view yields the text "null" instead of failing, so any view can be logged.
        if (view == null) return "null"
        val configuration = view.resources.configuration
        // Masking keeps only the night bits; for example uiMode 0x21 gives 0x20, while the full
        // value is still printed for comparison.
        val nightFlag = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return "${view.javaClass.simpleName}@${System.identityHashCode(view).toString(16)}:${nightFlagName(nightFlag)}(uiMode=0x${configuration.uiMode.toString(16)})"
    }

    companion object {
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
            return InputFloatDialogFragment().apply {
                // Only these values go into arguments, which the fragment framework keeps across
                // recreation; callbacks live only in fields and must be set again.
                arguments = Bundle().apply {
                    putInt("anchor_screen_y", anchorScreenY)
                    putInt("anchor_height", anchorHeight)
                    // Stored by enum name, so renaming a Mode constant changes the stored string.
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
