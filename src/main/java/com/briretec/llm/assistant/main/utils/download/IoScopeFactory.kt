/*
 * Each call builds a new, separate CoroutineScope on the IO dispatcher.
 */
package com.briretec.llm.assistant.main.utils.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val IoScopeFactory = { CoroutineScope(Dispatchers.IO) }
