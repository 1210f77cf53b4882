/*
 * Supplies a lambda that builds a new DelayTaskManager on every call.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.utils.DelayTaskManager

private val delayTaskManagerProvider = { DelayTaskManager() }
