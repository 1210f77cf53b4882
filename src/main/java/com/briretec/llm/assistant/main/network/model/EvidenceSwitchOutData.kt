/*
 * Response payload of the evidence switch call, in which outputContent is the only non-null field
 * without a default.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

data class EvidenceSwitchOutData(
    val costMillis: Long?,
    val finished: Boolean = false,
    val messageId: String?,
    val outputContent: String,
    val traceId: String?,
) : IMTOPDataObject, Serializable
