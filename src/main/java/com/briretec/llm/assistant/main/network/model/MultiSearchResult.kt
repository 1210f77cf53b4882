/*
 * One typed group of search items; the item list may be null.
 */
package com.briretec.llm.assistant.main.network.model

data class MultiSearchResult(
    val list: List<MultiSearchItem>?,
    val type: String,
)
