package com.briretec.llm.assistant.main.utils.download

object NewTaskTrackBlock : (MutableMap<String, String>) -> Unit {
    /**
     * Existing values under these two keys are overwritten.
     */
    override fun invoke(trackClicked: MutableMap<String, String>) {
        trackClicked["origin_task_type"] = "translation"
        trackClicked["new_task_type"] = "download"
    }
}
