/*
 * Response holding one nullable list of history items.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class SearchHistoryOutData(
    val resultList: List<HistoryInfoItem>?,
) : IMTOPDataObject, Serializable
