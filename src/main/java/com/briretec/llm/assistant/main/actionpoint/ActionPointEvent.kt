/*
 * Names a scene type and its parameters, an empty map when none are given.
 */
package com.briretec.llm.assistant.main.actionpoint

data class ActionPointEvent(
    val sceneType: String,
    val params: Map<String, Any> = emptyMap()
)
