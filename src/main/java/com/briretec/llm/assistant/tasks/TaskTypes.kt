package com.briretec.llm.assistant.tasks

import android.content.Context
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object TaskTypes {
    /**
     * 示例：安全的API请求任务
     */
    class ApiRequestTask(
        private val request: suspend () -> Unit
    ) : SecureTask {
        /**
         * Returns before the request finishes. Each call launches on a new MainScope, and
         * exceptions are logged here instead of reaching the caller.
         */
        override fun execute(context: Context) {
            MainScope().launch {
                try {
                    request()
                } catch (e: Exception) {
                    logd("API请求任务执行失败--> $e")
                }
            }
        }

        /**
         * The id is timestamp-based, so each call can return a different id, and tasks created in
         * the same millisecond share one.
         */
        override val taskId: String get() = "api_request_${System.currentTimeMillis()}"
        override val description: String get() = "API请求任务"
    }

    /**
     * 示例：数据同步任务
     */
    class DataSyncTask(
        private val syncAction: () -> Unit
    ) : SecureTask {
        /**
         * Runs on the caller's thread, and exceptions propagate to the caller.
         */
        override fun execute(context: Context) {
            syncAction()
        }

        override val taskId: String get() = "data_sync_${System.currentTimeMillis()}"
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

        override val taskId: String get() = "file_op_${System.currentTimeMillis()}"
        override val description: String get() = "文件操作任务"
    }

    class NavigationTask(
        private val route: String,
        private val params: Map<String, String>? = null
    ) : SecureTask {
        override fun execute(context: Context) {
            val application = GlobalConfig.getApplication()
            val hashMap = HashMap<String, String>()
            params?.forEach { (key, value) ->
                hashMap[key] = value
            }
            AHRouter.open(application, route, hashMap)
        }

        /**
         * The id depends only on the route, so tasks for the same route with different params
         * share an id.
         */
        override val taskId: String get() = "navigation_${route}"
        override val description: String get() = "跳转到页面: $route"
    }
}
