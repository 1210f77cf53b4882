/*
 * Tags a tracking map for the conflict dialog's look click, recording both tasks as downloads.
 */
package com.briretec.llm.assistant.main.utils.download

internal object ConflictLookClickParams : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackParams: MutableMap<String, String>) {
        trackParams["origin_task_type"] = "download"
        trackParams["new_task_type"] = "download"
    }
}
