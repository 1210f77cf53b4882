/*
 * Runs an action at once when an activity is in the foreground, or otherwise defers it until the
 * app next comes to the foreground. Only one deferred action is held, and the foreground listener
 * takes it under this object's lock before invoking it.
 */
package com.briretec.llm.assistant.main.notice

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger

internal object NotificationForegroundRunner {
    private var pendingAction: (() -> Unit)? = null
    private var listenerRegistered = false
    private val foregroundListener = object : PageStack.OnAppForegroundChangeListener {
        override fun onAppForeground() {
            val action = synchronized(NotificationForegroundRunner) {
                pendingAction.also { pendingAction = null }
            }
            action?.invoke()
        }

        override fun onAppBackground() = Unit
    }

    @Synchronized
    fun run(action: () -> Unit) {
        if (AppGlobals.foregroundActivity != null) {
            TriggerFlowLogger.info("notification_foreground", "mode=execute_now")
            action()
            return
        }
        // A newer deferred call overwrites the pending one, so only the latest action runs.
        pendingAction = action
        TriggerFlowLogger.info("notification_foreground", "mode=defer")
        if (!listenerRegistered) {
            // The listener is added once and never removed; later foreground events find no
            // pending action and do nothing.
            listenerRegistered = true
            PageStack.getInstance().addOnAppForegroundChangeListener(foregroundListener)
        }
    }
}
