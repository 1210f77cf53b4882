/*
 * Keeps a process-wide list of Activity instances that callers register and unregister, and
 * finishes groups of them by class name. Entries leave the list only through removeActivity or
 * finishToActivity; the other finish methods only call finish().
 */
package com.briretec.llm.assistant.main.utils

import android.app.Activity

object ActivityManage {
    private val activityList: ArrayList<Activity> by lazy { arrayListOf() }
    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    fun finishAllActivity() {
        activityList.forEach { it.finish() }
    }

    //关闭包含当前Activity的所有Activity
    fun finishContainCurrentActivity(activity: Activity) {
        // Matching is by class name, so every registered instance of that class is finished,
        // including the passed one if it is registered.
        val currentActivity = activityList.filter { activity.javaClass.name == it.javaClass.name }
        currentActivity.forEach {
            it.finish()
        }
    }

    //关闭不包含当前Activity的所有Activity
    fun finishNotContainCurrentActivity(activity: Activity) {
        // take(size - 1) leaves out the last registered entry, so that entry survives even when
        // its class matches.
        val currentActivity = activityList.take(activityList.size - 1)
            .filter { activity.javaClass.name == it.javaClass.name }
        currentActivity.forEach {
            it.finish()
        }
    }

    //关闭到指定的Activity的所有Activity
    private fun finishToActivity(targetActivityClassName: String) {
        if (activityList.isEmpty()) return

        // 从后往前遍历
        for (i in activityList.size - 1 downTo 0) {
            val activity = activityList[i]
            if (activity.javaClass.name == targetActivityClassName) {
                // 遇到目标 Activity，停止清理
                break
            }
            // 关闭并移除当前 Activity
            activity.finish()
            activityList.removeAt(i)
        }
    }

    fun finishToActivity(targetActivityClass: Class<out Activity>) {
        val targetActivityClassName = targetActivityClass.name
        finishToActivity(targetActivityClassName)
    }
}
