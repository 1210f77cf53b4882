/*
 * Tags a tracking map for the conflict dialog's new-task click, recording both tasks as downloads.
 */
package com.briretec.llm.assistant.main.utils.download

internal object ConflictNewTaskClickParams : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackParams: MutableMap<String, String>) {
        trackParams["origin_task_type"] = "download"
        trackParams["new_task_type"] = "download"
    }
}
