package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

/**
 * One chosen screening condition as the search requests send it: the input's key and the chosen value.
 */
data class ScreenListInData(
    val key: String,
    val value: String?
) : Serializable
