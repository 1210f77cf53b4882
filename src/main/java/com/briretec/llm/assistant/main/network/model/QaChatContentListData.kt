/*
 * One page of chat results with paging counts; resultList defaults to null, and this class is not
 * Serializable.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject

class QaChatContentListData(
    val totalPages:Int,
    val totalSize:Int,
    val pageSize:Int,
    val pageNum:Int,
    val resultList:List<ChatResultListData>? = null
) : IMTOPDataObject
