/*
 * Window-insets listener that passes every callback to AIAnswerChatActivity.applyWindowInsets and
 * returns its result.
 */
package com.briretec.llm.assistant.main.chat

import android.view.View
import android.view.WindowInsets

class AIAnswerChatActivityLambda1 : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View?, insets: WindowInsets?): WindowInsets {
        return AIAnswerChatActivity.applyWindowInsets(view, insets)
    }
}
