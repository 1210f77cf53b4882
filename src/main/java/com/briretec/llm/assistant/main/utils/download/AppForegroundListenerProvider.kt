/*
 * Function object that builds a new AppForegroundListener on each call.
 */
package com.briretec.llm.assistant.main.utils.download

private object AppForegroundListenerProvider : () -> AppForegroundListener {
    override fun invoke(): AppForegroundListener = AppForegroundListener()
}
