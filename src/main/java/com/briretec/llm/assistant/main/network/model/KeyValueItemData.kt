package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

/**
 * One option of a screening condition: its shown name, its value, and the key of the input it fills.
 */
data class KeyValueItemData(
    var name: String? = null,
    var value: String = "",
    var inputKey: String? = null
) : Serializable
