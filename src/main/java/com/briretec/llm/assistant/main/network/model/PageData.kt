/*
 * Generic page of results: the items in result, plus the page number, page size and totals, with
 * flags for next and previous pages.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

data class PageData<T>(
    val result: List<T>?,
    val pageNo: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPages: Int,
    val first: Int,
    val hasNext: Boolean,
    val hasPre: Boolean,
): IMTOPDataObject, Serializable
