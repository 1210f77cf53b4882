/*
 * Switches the fragment's input layout according to the mode it started in, after flagging it for
 * dismissal.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatInfoCache

internal class InputFloatDialogFragmentVoiceModeAction(
    private val fragment: InputFloatDialogFragment
) : () -> Unit {
  public override fun invoke() {
    fragment.isNeedDismiss = true
    when (fragment.initialMode) {
      InputFloatDialogFragment.Mode.VOICE -> fragment.switchVoiceToKeyboard()
      // For keyboard, panel and keyboard-plus-voice starts, the target depends on whether
      // ChatInfoCache has content; with none, each goes straight to plain voice.
      InputFloatDialogFragment.Mode.KEYBOARD -> if (ChatInfoCache.hasContent()) {
        fragment.switchKeywordToVoiceAndKeyword()
      } else {
        fragment.switchVoice()
      }
      InputFloatDialogFragment.Mode.PANEL -> if (ChatInfoCache.hasContent()) {
        fragment.switchPanelToVoiceAndPanel()
      } else {
        fragment.switchVoice()
      }
      InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE -> if (ChatInfoCache.hasContent()) {
        fragment.switchVoiceAndPanelToKeyword()
      } else {
        fragment.switchVoice()
      }
      // Voice and panel-plus-voice starts both switch to keyboard regardless of cached content.
      InputFloatDialogFragment.Mode.PANEL_AND_VOICE -> fragment.switchVoiceToKeyboard()
      else -> {}
    }
  }
}
