package com.briretec.llm.assistant.main.utils

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 这是一个计时器
 */
class CoroutineTimer {
    var isRunning: Boolean = false
        private set
    private var timerJob: Job? = null

    // 定时间隔，默认为1000毫秒
    private var interval: Long = 1000L

    fun setInterval(newInterval: Long) {
        interval = newInterval
    }

    fun start(interval: Long = this.interval, action: () -> Unit) {
        // A second start while running is ignored and keeps the first interval and action.
        if (isRunning) return
        this.interval = interval
        isRunning = true

        // 使用 Kotlin 协程来实现定时任务
        timerJob = MainScope().launch {
            while (isRunning) {
                action() // 执行指定的操作
                // The action runs at once and then after each delay. This reads the interval
                // property, so setInterval also changes a running timer.
                delay(this@CoroutineTimer.interval) // 延迟
            }
        }
    }

    // 停止定时器
    fun stop() {
        isRunning = false
        timerJob?.cancel() // 取消协程
        timerJob = null // 清空协程
    }
}
