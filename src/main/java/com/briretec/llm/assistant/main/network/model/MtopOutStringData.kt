/*
 * Wrapper holding a single result string, which may not be null.
 */
package com.briretec.llm.assistant.main.network.model

data class MtopOutStringData(
    val result: String
)
