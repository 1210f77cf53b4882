/*
 * Event bundling a page position, search key, collect id, refresh and AI flags, and a target pager
 * hash defaulting to -1.
 */
package com.briretec.llm.assistant.main.search.event

class NotifyFragmentUiEvent(
    val position: Int = 0,
    val searchKey: String = "",
    val collectId: String = "",
    val forceRefresh: Boolean = false,
    val isOpenAi: Boolean = true,
    val targetPagerHashCode: Int = -1
)
