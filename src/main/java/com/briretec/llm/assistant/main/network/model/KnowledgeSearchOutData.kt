/*
 * Holds one page of knowledge search items plus paging counters and next/previous flags; the item
 * list may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeSearchOutData(
    val result: MutableList<KnowledgeSearchItem>?,
    val pageNo: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPages: Int,
    val first:Int,
    val hasNext:Boolean,
    val hasPre:Boolean
) : IMTOPDataObject, Serializable
