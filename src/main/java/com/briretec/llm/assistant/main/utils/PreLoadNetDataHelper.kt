/*
 * Fetches reminder data on the main-thread coroutine scope and, when the result is not null, hands
 * it to PreLoadCenter, keyed by the view model and data class names. A null result stores nothing.
 */
package com.briretec.llm.assistant.main.utils

import com.briretec.llm.assistant.main.home.MainFragmentViewModel
import com.briretec.llm.assistant.main.network.model.RemindGetOutData
import com.briretec.llm.assistant.preload.PreLoadCenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object PreLoadNetDataHelper {

    private val scope = MainScope()

    /**
     * 预加载提醒数据
     */
    fun preLoadRemindInfo() {
        scope.launch {
            val result = AppGlobals.requestRemindInfo()
            result?.let {
                PreLoadCenter.notifyOrSave(
                    MainFragmentViewModel::class.java.name,
                    RemindGetOutData::class.java.name,
                    result
                )
            }
        }
    }
}
