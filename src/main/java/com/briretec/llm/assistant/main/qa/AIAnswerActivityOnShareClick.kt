/*
 * Adapts the activity's onShareClick to a two-argument function and passes the share type and the
 * ShareUtils.ShareContent payload through unchanged.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils

/**
 * Bound reference to [AIAnswerActivity.onShareClick].
 */
internal class AIAnswerActivityOnShareClick(private val activity: AIAnswerActivity) : Function2<ShareType, ShareUtils.ShareContent, Unit> {
    override fun invoke(shareType: ShareType, shareContent: ShareUtils.ShareContent) {
        activity.onShareClick(shareType, shareContent)
    }
}
