package com.briretec.llm.assistant.tasks

import android.content.Context
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.utils.logd
import com.taobao.login4android.Login

/**
 * TaskExecutor - Handles secure task execution with login check
 */
object TaskExecutor {

    // Data class to hold pending task info
    data class PendingTask(
        val task: SecureTask,
        val context: Context,
        val timestamp: Long = System.currentTimeMillis(),
        val priority: Int = 0
    )

    // Store pending tasks, lazily initialized when first accessed
    private val pendingTasks: MutableList<PendingTask> by lazy { mutableListOf() }

    // Add task to pending list
    private fun addPendingTask(context: Context, task: SecureTask) {
        // The priority is copied at queue time, and the list is sorted by this copy.
        val newTask = PendingTask(
            task = task,
            context = context,
            priority = task.priority
        )

        // Remove any existing task with same ID
        pendingTasks.find { it.task.taskId == task.taskId }?.let {
            pendingTasks.remove(it)
        }

        // Add new task and sort by priority
        pendingTasks.add(newTask)
        if (pendingTasks.size > 1) {
            // sortByDescending is stable, so equal priorities keep queue order and a re-added task
            // goes last within its priority group.
            pendingTasks.sortByDescending { it.priority }
        }

        logd("添加待执行任务: ${task.description}")
    }

    // Clear pending tasks
    fun clearPendingTasks() {
        pendingTasks.clear()
        logd("清除所有待处理任务")
    }

    fun executeSecureTask(context: Context, task: SecureTask) {
         // Only a task that needs no login and is not intercepted bypasses the queue.
         if (!task.isNeedLogin()
             && !task.isIntercept()
             ){
             //不需要登录直接执行
             task.execute(context)
             return
         }

        val doctorInfo = DoctorInfoCacheManager.getInstance().userId
        // 未登录或任务被拦截时加入队列并执行登陆
        if (doctorInfo == null || doctorInfo.isBlank() || task.isIntercept()) {
            addPendingTask(context, task)  //将任务添加到队列中
            Login.login(true)  //执行登陆
            return
        }
        //用户已登陆直接执行
        task.execute(context)
    }


    // 登录成功后执行待处理的任务
    fun handleLoginSuccess() {
        if (pendingTasks.isEmpty()) return

        logd("登录成功，开始执行待处理任务，共 ${pendingTasks.size} 个")

        // 按优先级从高到低执行任务
        pendingTasks.forEach { pendingTask ->
            try {
                logd("执行任务: ${pendingTask.task.description} -- ${pendingTask.task.isIntercept()}")
                // Intercepted tasks are logged but never executed, and they are still cleared
                // below.
                if (!pendingTask.task.isIntercept()) {
                    pendingTask.task.execute(pendingTask.context)
                }
            } catch (e: Exception) {
                // Catching per task lets the remaining tasks run after one throws.
                logd("任务执行失败: ${pendingTask.task.description} -- $e")
            }
        }

        // 清空任务队列
        pendingTasks.clear()
    }

    // 获取待处理任务数量
    fun getPendingTaskCount(): Int = pendingTasks.size
}
