/*
 * Tags a tracking map for a conflict where a running translation meets a new download request.
 */
package com.briretec.llm.assistant.main.utils.download

internal object TranslationTaskClickParams : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackParams: MutableMap<String, String>) {
        //冲突的任务类型
        trackParams["origin_task_type"] = "translation"
        //新任务类型
        trackParams["new_task_type"] = "download"
    }
}
