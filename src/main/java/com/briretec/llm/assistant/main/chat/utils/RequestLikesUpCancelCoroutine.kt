/*
 * Removes a message's cached like state, then invokes likeAction when it is set.
 */
package com.briretec.llm.assistant.main.chat.utils

internal fun requestLikesUpCancelFinish(messageId: String) {
    MarkwonOperationHelper.mLikeCatchData.remove(messageId)
    MarkwonOperationHelper.likeAction?.invoke()
}
