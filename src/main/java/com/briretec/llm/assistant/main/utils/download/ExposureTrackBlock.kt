package com.briretec.llm.assistant.main.utils.download

object ExposureTrackBlock : (MutableMap<String, String>) -> Unit {
    /**
     * These are the same key/value pairs that NewTaskTrackBlock writes.
     */
    override fun invoke(trackExposure: MutableMap<String, String>) {
        trackExposure["origin_task_type"] = "translation"
        trackExposure["new_task_type"] = "download"
    }
}
