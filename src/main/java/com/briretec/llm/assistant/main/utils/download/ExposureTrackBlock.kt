/*
 * Writes two fixed task-type entries into a caller's map, overwriting any existing values.
 */
package com.briretec.llm.assistant.main.utils.download

object ExposureTrackBlock : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["origin_task_type"] = "translation"
        params["new_task_type"] = "download"
    }
}
