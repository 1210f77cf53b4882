/*
 * Event giving a page index, an operation code and an optional target pager hash.
 */
package com.briretec.llm.assistant.main.search.event

class NotifyCollectionEvent(
    // 具体是第几个Fragment
    val position: Int = 0,
    val operation: Int,
    val targetPagerHashCode: Int? = -1
)
