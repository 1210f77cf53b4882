/*
 * Follows the same flow as LikesDownSubmitAction but always shows a toast. It shows the grant
 * message when a grant succeeded with a non-blank message, and a fixed default text in every other
 * case.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.toast
import kotlinx.coroutines.CoroutineScope

internal class LikesDownSubmitFallbackAction(
    private val messageId: String,
    private val feedBackResult: MtopResult<FeedbackSubmitOutData>,
    private val context: Context
) : Function1<CoroutineScope, Unit> {

    override fun invoke(scope: CoroutineScope) {
        MarkwonOperationHelper.mLikeCatchData[messageId] = MarkwonOperationHelper.LikeState.DOWN
        // Three paths reach the default text: null data, a failed or null grant flag, or a blank
        // grant message.
        if (feedBackResult.data != null) {
            if (feedBackResult.data?.grantSuccess == true) {
                if (feedBackResult.data?.grantMessage.isNullOrBlank()) {
                    toast("感谢助力AI医疗可靠！")
                } else {
                    toast(feedBackResult.data?.grantMessage)
                }
                // Sent only on a successful grant. A null availableCount is passed as the string
                // "null".
                MarkwonOperationHelper.setTrackExp("DISLIKE", feedBackResult.data?.availableCount.toString(), context)
            } else {
                toast("感谢助力AI医疗可靠！")
            }
        } else {
            toast("感谢助力AI医疗可靠！")
        }
        // Called on every branch, once the state and toast are done.
        MarkwonOperationHelper.likeAction?.invoke()
    }
}
