package com.briretec.llm.assistant.main.search.event

/**
 * A result page's track params (traceid, keyword, tab, search_id), posted for the hosting screen to
 * merge into its page properties. Values are kept as text.
 */
class NotifySearchTrackParamsEvent(params: Map<String, Any?>) {
    val params: Map<String, String?> = params.mapValues { it.value?.toString() }
}
