/*
 * Response with a nullable list of plain string results.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class SearchKeyCompleteOutData(
    val result: List<String>?
) : IMTOPDataObject, Serializable
