/*
 * Holds a tag type with its list of values. Both fields are mutable.
 */
package com.briretec.llm.assistant.main.network.model

data class Tag(
    var type: String,
    var `val`: List<String>
)
