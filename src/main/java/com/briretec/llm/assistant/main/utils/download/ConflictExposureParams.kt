/*
 * Tags a tracking parameter map so that both the conflicting task and the new task are recorded as
 * downloads.
 */
package com.briretec.llm.assistant.main.utils.download

internal object ConflictExposureParams : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackParams: MutableMap<String, String>) {
        //冲突的任务类型
        trackParams["origin_task_type"] = "download"
        //新任务类型
        trackParams["new_task_type"] = "download"
    }
}
