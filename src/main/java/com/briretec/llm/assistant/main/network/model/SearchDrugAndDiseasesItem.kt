/*
 * Tree node: each item may hold child items of this same type.
 */
package com.briretec.llm.assistant.main.network.model

class SearchDrugAndDiseasesItem(
    val parentNodeName: String? = null,
    val sortCode: String? = null,
    var firstEnWord: String? = null,
    val nodeId: String? = null,
    val children: List<SearchDrugAndDiseasesItem>? = null
) {

    /**
     * Reading nodeName turns a stored null into an empty string, so reads never return null.
     */
    var nodeName: String? = null
        get() = field ?: ""

}
