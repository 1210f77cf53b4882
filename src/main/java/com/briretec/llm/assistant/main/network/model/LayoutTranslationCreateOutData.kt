package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * The created task: the result, and the task's first status and estimate (both may be missing).
 */
class LayoutTranslationCreateOutData(
    val result: Boolean,
    val status: String? = null,
    val estimatedMinutes: String? = null
) : IMTOPDataObject, Serializable
