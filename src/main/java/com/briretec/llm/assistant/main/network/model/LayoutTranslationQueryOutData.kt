/*
 * Task state read back from a query: status, progress, estimate and download URL, all nullable
 * strings that default to null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class LayoutTranslationQueryOutData(
    val status: String? = null,
    val progressPercent: String? = null,
    val estimatedMinutes: String? = null,
    val fileDownloadUrl: String? = null
) : IMTOPDataObject, Serializable
