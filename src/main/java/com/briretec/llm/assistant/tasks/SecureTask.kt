package com.briretec.llm.assistant.tasks

import android.content.Context

/**
 * SecureTask interface - Defines a secure task that can be executed with login protection
 */
interface SecureTask {
    val description: String
    /**
     * TaskExecutor runs queued tasks in order of this value, highest first.
     */
    val priority: Int
        get() = 0
    val taskId: String

    /**
     * Executes the actual task.
     * @param context The Android context needed for operations
     */
    fun execute(context: Context)

    /**
     * Indicates if this task is intercepted instead of being executed
     * @return boolean indicating if the task is intercepted
     */
    fun isIntercept(): Boolean {
        return false
    }

    /**
     * Indicates if this task requires login
     * @return boolean indicating if login is required
     */
    fun isNeedLogin(): Boolean {
        // A task skips the login gate only when this and isIntercept() both return false.
        return true
    } //默认需要登陆
}
