/*
 * Fills tracking params for the conflict where a running translation meets a new translation task.
 */
package com.briretec.llm.assistant.main.utils.download

private object TranslationTaskExposureTracker : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["origin_task_type"] = "translation"
        params["new_task_type"] = "translation"
    }
}
