package com.briretec.llm.assistant.main.utils.download

private object TranslationTaskExposureTracker : (MutableMap<String, String>) -> Unit {
    /**
     * Exposure params for a translation-versus-translation conflict popup.
     */
    override fun invoke(trackExposure: MutableMap<String, String>) {
        trackExposure["origin_task_type"] = "translation"
        trackExposure["new_task_type"] = "translation"
    }
}
