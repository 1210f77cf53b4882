/*
 * Coroutine-scope action that opens the feedback option view for a message with an empty option
 * list. The scope argument goes unused.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class LikesDownEmptyOptionsAction(
    private val messageId: String,
    private val context: Context
) : Function1<CoroutineScope, Unit> {

    override fun invoke(scope: CoroutineScope) {
        MarkwonOperationHelper.showOption(arrayListOf(), messageId, context)
    }
}
