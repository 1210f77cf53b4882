/*
 * Paged list response where result is the only nullable field, so callers must null-check it
 * before iterating; paging counts are plain Ints.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeContentListOutData(
    val result: List<KnowledgeContentItem>?,
    val pageNo: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPages: Int,
    val first: Int,
    val hasNext: Boolean,
    val hasPre: Boolean
) : IMTOPDataObject, Serializable {
}
