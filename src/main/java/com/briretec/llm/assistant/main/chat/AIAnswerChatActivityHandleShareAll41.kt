/*
 * Receives built share content for one share type, ends the page loading state where allowed, and
 * hands the content to ShareUtils.handleShareClick together with the activity's track parameters.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils

internal class AIAnswerChatActivityHandleShareAll41(
    private val shareType: ShareType,
    private val activity: AIAnswerChatActivity
) : (ShareUtils.ShareContent) -> Unit {
    override fun invoke(shareContent: ShareUtils.ShareContent) {
        // Screenshot sharing keeps the page loading state as it is
        if (shareType != ShareType.SHARE_SCREENSHOT) {
            activity.getViewModel().pageLoading.postValue(false)
        }
        // activity::onShareClick is passed on as the callback for the share type that gets
        // selected.
        ShareUtils.handleShareClick(
            activity = activity.getActivity(),
            shareType = shareType,
            content = shareContent,
            trackParams = activity.getTrackParams(),
            onShareTypeSelected = activity::onShareClick
        )
    }
}
