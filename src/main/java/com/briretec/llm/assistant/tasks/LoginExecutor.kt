/*
 * Holds callbacks until a login attempt finishes. executeLogin checks the cached login state. If
 * the user is already logged in, it reports success right away. Otherwise it queues the callback
 * and starts login. handleLoginResult then passes the result to every queued callback and empties
 * the queue.
 */
package com.briretec.llm.assistant.tasks

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.utils.logd
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginAction

object LoginExecutor {
    private val pendingCallbacks = mutableListOf<(LoginAction) -> Unit>()

    fun executeLogin(callback: ((LoginAction) -> Unit)?) {
        if (!DoctorInfoCacheManager.getInstance().isLogin) {
            // 将回调添加到列表
            callback?.let { pendingCallbacks.add(it) }

            // 执行登录
            logd("LoginExecutor: 开始执行登录")
            Login.login(true)
        } else {
            // 如果已经登录，直接执行回调
            callback?.invoke(LoginAction.NOTIFY_LOGIN_SUCCESS)
        }
    }

    /**
     * 处理登录结果的方法
     */
    fun handleLoginResult(action: LoginAction) {
        logd("LoginExecutor: 登录结果 action=$action")
        // Any other action is only logged, and queued callbacks keep waiting for a later success
        // or cancel.
        if (action == LoginAction.NOTIFY_LOGIN_SUCCESS || action == LoginAction.NOTIFY_LOGIN_CANCEL) {
            // 执行所有待处理的回调
            pendingCallbacks.forEach { callback ->
                callback.invoke(action)
            }
            // 清空回调列表
            pendingCallbacks.clear()
        }
    }
}
