/*
 * Paged folder list response: result may be null, alongside pageNo, pageSize, totalCount,
 * totalPages, first, hasNext and hasPre paging fields.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeFolderListOutData(
    val result: List<KnowledgeFolderItem>?,
    val pageNo: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPages: Int,
    val first: Int,
    val hasNext: Boolean,
    val hasPre: Boolean
) : IMTOPDataObject,Serializable{
}
