/*
 * A shared coroutine scope on the IO dispatcher, created lazily on first use.
 */
package com.briretec.llm.assistant.main.chat.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }
