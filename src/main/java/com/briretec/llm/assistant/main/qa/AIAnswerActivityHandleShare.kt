/*
 * Adapts the activity's handleShare to a (ShareType) -> Unit, so share components can call back
 * with the chosen type.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.share.ShareType

/**
 * Bound reference to [AIAnswerActivity.handleShare].
 */
internal class AIAnswerActivityHandleShare(private val activity: AIAnswerActivity) : Function1<ShareType, Unit> {
    override fun invoke(shareType: ShareType) {
        activity.handleShare(shareType)
    }
}
