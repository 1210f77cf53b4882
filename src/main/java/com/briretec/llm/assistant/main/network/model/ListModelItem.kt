/*
 * Mutable entry for one model; code and name default to null, while subName and comment default to
 * empty.
 */
package com.briretec.llm.assistant.main.network.model

data class ListModelItem(
    var code: String? = null,
    var default: Boolean = false,
    var name: String? = null,
    var subName: String? = "",
    var comment: String? = ""
)
