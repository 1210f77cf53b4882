/*
 * Defines SecureTask implementations that each wrap a caller-supplied action and run it when
 * execute is called. ApiRequestTask starts its suspend request in a new main-thread coroutine and
 * logs any Exception instead of rethrowing it. DataSyncTask and FileOperationTask call their
 * action directly, so its exceptions reach the caller of execute. NavigationTask ignores the
 * passed Context and opens its route through AHRouter, using the application from GlobalConfig.
 */
package com.briretec.llm.assistant.tasks

import android.content.Context
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object TaskTypes {
    /**
     * 示例：安全的API请求任务
     */
    class ApiRequestTask(
        private val request: suspend () -> Unit
    ) : SecureTask {
        override fun execute(context: Context) {
            // execute returns at once, and the request runs later on the main dispatcher in a
            // scope that this class does not keep.
            MainScope().launch {
                try {
                    request()
                } catch (e: Exception) {
                    // Cancellation is also an Exception here, so a cancelled request is logged as
                    // a failure too.
                    logd("API请求任务执行失败--> $e")
                }
            }
        }

        /**
         * The id is made once per task and differs for every task, so a queued task is never
         * replaced by another of its type.
         */
        override val taskId: String = "api_request_${UUID.randomUUID()}"
        override val description: String get() = "API请求任务"
    }

    /**
     * 示例：数据同步任务
     */
    class DataSyncTask(
        private val syncAction: () -> Unit
    ) : SecureTask {
        override fun execute(context: Context) {
            syncAction()
        }

        override val taskId: String = "data_sync_${UUID.randomUUID()}"
        override val description: String get() = "数据同步任务"
    }

    /**
     * 示例：文件操作任务
     */
    class FileOperationTask(
        private val fileAction: () -> Unit
    ) : SecureTask {
        override fun execute(context: Context) {
            fileAction()
        }

        override val taskId: String = "file_op_${UUID.randomUUID()}"
        override val description: String get() = "文件操作任务"
    }

    class NavigationTask(
        private val route: String,
        private val params: Map<String, String>? = null
    ) : SecureTask {
        override fun execute(context: Context) {
            val application = GlobalConfig.getApplication()
            // A null params gives an empty map, so AHRouter.open always receives a non-null map.
            val hashMap = HashMap<String, String>()
            params?.forEach { (key, value) ->
                hashMap[key] = value
            }
            AHRouter.open(application, route, hashMap)
        }

        /**
         * Unlike the other tasks, this id comes only from the route and ignores params, so two
         * navigations to the same route share an id.
         */
        override val taskId: String get() = "navigation_${route}"
        override val description: String get() = "跳转到页面: $route"
    }
}
