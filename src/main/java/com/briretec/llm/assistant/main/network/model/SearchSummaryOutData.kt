/*
 * Holds a summary response with a nullable result string, serializable for transport.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

data class SearchSummaryOutData(
    val result: String?
): IMTOPDataObject, Serializable
