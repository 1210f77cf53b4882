/*
 * Holds optional hint texts, one for qa and one for main.
 */
package com.briretec.llm.assistant.main.network.model

data class SceneHintData(
    val qa: String? = null,
    val main: String? = null,
)
