/*
 * Runs the dislike flow for a message on the IO dispatcher and suspends until it finishes.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun likesDownIo(messageId: String, context: Context) {
    withContext(Dispatchers.IO) {
        likesDownWorker(messageId,context)
    }
}
