/*
 * Event carrying a search key that may be null, with a target pager hash defaulting to -1.
 */
package com.briretec.llm.assistant.main.search.event

class NotifySearchConditionEvent(val searchKey: String?, val targetPagerHashCode: Int = -1)
