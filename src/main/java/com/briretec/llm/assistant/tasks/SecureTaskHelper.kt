package com.briretec.llm.assistant.tasks

import android.content.Context

/**
 * Task helper object providing convenient wrapper methods
 */
object SecureTaskHelper {

    /**
     * Safely executes an action with context
     */
    fun secureExecute(context: Context,
                      taskId: String = "",
                      description: String = "",
                      priority: Int = 0,
                      needLogin: Boolean = true,
                      isInterceptNext: Boolean = false,
                      action: (Context) -> Unit) {
        // An empty taskId makes the built task report an id of its own. A non-empty id replaces any
        // queued task with the same id.
        val task = TaskBuilder()
            .setId(taskId)
            .setDescription(description)
            .setPriority(priority)
            .setAction(action)
            .isNeedLogin(needLogin)
            .isIntercept(isInterceptNext)
            .build()

        // Runs now or is queued behind a login prompt, as decided by
        // TaskExecutor.executeSecureTask.
        TaskExecutor.executeSecureTask(context, task)
    }

    /**
     * Safely performs a navigation action
     */
    fun secureNavigate(context: Context, route: String, params: Map<String, String>? = null) {
        // Login and interception come from the task type itself, since no flags are passed here.
        val task = TaskTypes.NavigationTask(route, params)
        TaskExecutor.executeSecureTask(context, task)
    }

    /**
     * Safely performs an API request
     */
    fun secureApiRequest(context: Context, request: suspend () -> Unit) {
        val task = TaskTypes.ApiRequestTask(request)
        TaskExecutor.executeSecureTask(context, task)
    }

    /**
     * Safely performs a data sync operation
     */
    fun secureDataSync(context: Context, syncAction: () -> Unit) {
        val task = TaskTypes.DataSyncTask(syncAction)
        TaskExecutor.executeSecureTask(context, task)
    }

    /**
     * Safely performs a file operation
     */
    fun secureFileOperation(context: Context, fileAction: () -> Unit) {
        val task = TaskTypes.FileOperationTask(fileAction)
        TaskExecutor.executeSecureTask(context, task)
    }
}
