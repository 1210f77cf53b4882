/*
 * Event with a page position, an optional AI summary text and optional tracking parameters.
 */
package com.briretec.llm.assistant.main.search.event

class NotifyShareEvent(
    val position: Int = 0,
    val aiSummary: String? = null,
    val trackParams: Map<String,String>? = null,
    val targetPagerHashCode: Int = -1
)
