/*
 * Holds an optional year, month and day, each as a string.
 */
package com.briretec.llm.assistant.main.search.recycerview

data class Date(
    val year: String? = null,
    val month: String? = null,
    val day: String? = null
)
