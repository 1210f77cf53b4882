/*
 * Collects settings for a SecureTask through chained setters and builds an anonymous
 * implementation of it. The built task reads this builder's fields each time it is asked. Setter
 * calls made on the same builder after build() therefore still change what the task reports and
 * runs.
 */
package com.briretec.llm.assistant.tasks

import android.content.Context
import java.util.UUID

/**
 * Builder for creating SecureTask instances
 */
class TaskBuilder {
    private var taskId: String = ""
    private var description: String = ""
    private var priority: Int = 0
    private var taskAction: ((Context) -> Unit)? = null
    private var isInterceptNext: Boolean = false
    /**
     * Defaults to true, so a task needs login unless isNeedLogin(false) is called.
     */
    private var isNeedLogin: Boolean = true


    /**
     * Sets whether the task is intercepted
     */
    fun isIntercept(isIntercept: Boolean): TaskBuilder {
        this.isInterceptNext = isIntercept
        return this
    }

    /**
     * Sets whether the task needs login
     */
    fun isNeedLogin(isNeedLogin: Boolean): TaskBuilder {
        this.isNeedLogin = isNeedLogin
        return this
    }

    /**
     * Sets the action to be executed
     */
    fun setAction(action: (Context) -> Unit): TaskBuilder {
        this.taskAction = action
        return this
    }
    
    /**
     * Sets the task ID
     */
    fun setId(id: String): TaskBuilder {
        this.taskId = id
        return this
    }
    
    /**
     * Sets the task description
     */
    fun setDescription(desc: String): TaskBuilder {
        this.description = desc
        return this
    }
    
    /**
     * Sets the task priority
     */
    fun setPriority(priority: Int): TaskBuilder {
        this.priority = priority
        return this
    }
    
    /**
     * Builds the SecureTask instance
     */
    fun build(): SecureTask {
        return object : SecureTask {
            /**
             * The random fallback id is created once for each built task. A task with no explicit
             * id keeps reporting the same id, and two unnamed tasks have different ids when queued
             * tasks are replaced by id.
             */
            private val unnamedId = "task_${UUID.randomUUID()}"
            override val taskId: String
                get() = if (this@TaskBuilder.taskId.isEmpty())
                    unnamedId
                else
                    this@TaskBuilder.taskId

            /**
             * An empty description is reported as a fixed placeholder string.
             */
            override val description: String
                get() = this@TaskBuilder.description.takeIf { it.isNotEmpty() } ?: "未命名任务"

            override val priority: Int
                get() = this@TaskBuilder.priority

            override fun execute(context: Context) {
                // If no action was set, execute does nothing.
                this@TaskBuilder.taskAction?.invoke(context)
            }

            override fun isIntercept(): Boolean {
                return this@TaskBuilder.isInterceptNext
            }

            override fun isNeedLogin(): Boolean {
                return this@TaskBuilder.isNeedLogin
            }
        }
    }
}
