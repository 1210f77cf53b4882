/*
 * Clicks the source image view first, then copies its resulting drawable onto the activity's
 * floating select icon.
 */
package com.briretec.llm.assistant.main.chat

import android.widget.ImageView

internal class UpdateFloatSelectAction(private val sourceView: ImageView, private val activity: AIAnswerChatActivity) : () -> Unit {
    override fun invoke() {
        sourceView.performClick()
        activity.ivFloatSelect.setImageDrawable(sourceView.drawable)
    }
}
