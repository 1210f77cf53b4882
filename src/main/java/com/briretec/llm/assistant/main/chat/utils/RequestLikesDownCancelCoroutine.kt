/*
 * Switches to the IO dispatcher, runs an empty block and returns Unit.
 */
package com.briretec.llm.assistant.main.chat.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestLikesDownCancel(messageId: String) = withContext(Dispatchers.IO) {
}
