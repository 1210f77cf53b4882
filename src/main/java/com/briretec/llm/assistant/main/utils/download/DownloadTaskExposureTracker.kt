package com.briretec.llm.assistant.main.utils.download

private object DownloadTaskExposureTracker : (MutableMap<String, String>) -> Unit {
    /**
     * Same keys as the translation tracker; only origin_task_type differs.
     */
    override fun invoke(trackExposure: MutableMap<String, String>) {
        trackExposure["origin_task_type"] = "download"
        trackExposure["new_task_type"] = "translation"
    }
}
