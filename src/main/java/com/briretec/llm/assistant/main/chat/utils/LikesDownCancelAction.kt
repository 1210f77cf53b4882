/*
 * Removes a message's cached like entry, then fires the like callback.
 */
package com.briretec.llm.assistant.main.chat.utils

suspend fun cancelLikesMainAction(messageId: String) {
    MarkwonOperationHelper.mLikeCatchData.remove(messageId)
    MarkwonOperationHelper.likeAction?.invoke()
}
