/*
 * Runs a callback after a delay on a main-thread coroutine scope: one call returns the Job so it
 * can be cancelled, one fires and forgets, and one suspends its caller until the result is ready.
 */
package com.briretec.llm.assistant.main.utils

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DelayTaskManager () {
    fun cancellableDelayTask(delayMillis: Long, task: () -> Unit): Job {
        return MainScope().launch {
            delay(delayMillis)
            task.invoke()
        }
    }
    fun delayTask(delayMillis: Long, task: () -> Unit) {
        MainScope().launch {
            delay(delayMillis)
            task.invoke()
        }
    }
    // 如果需要挂起函数，也可以提供
    suspend fun <T> delayTaskWithResult(delayMillis: Long, task: () -> T): T {
        delay(delayMillis)
        return task.invoke()
    }
}
