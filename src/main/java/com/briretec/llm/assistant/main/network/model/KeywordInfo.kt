/*
 * Data class grouping a keyword with a model and a scene; only keyword has a default (null).
 */
package com.briretec.llm.assistant.main.network.model

data class KeywordInfo(
    val keyword: String? = null,
    val model: String?,
    val scene: String?
)
