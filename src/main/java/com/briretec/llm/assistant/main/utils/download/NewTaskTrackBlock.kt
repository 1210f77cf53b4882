/*
 * Puts the same two fixed task-type entries into a tracking map, replacing existing keys.
 */
package com.briretec.llm.assistant.main.utils.download

object NewTaskTrackBlock : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["origin_task_type"] = "translation"
        params["new_task_type"] = "download"
    }
}
