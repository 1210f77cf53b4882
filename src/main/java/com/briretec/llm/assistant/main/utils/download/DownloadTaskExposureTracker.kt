/*
 * Fills tracking params for the conflict where a running download meets a new translation task.
 */
package com.briretec.llm.assistant.main.utils.download

private object DownloadTaskExposureTracker : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["origin_task_type"] = "download"
        params["new_task_type"] = "translation"
    }
}
