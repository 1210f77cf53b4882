/*
 * Response of the document-info query, holding titles in two languages, a download URL, two flags
 * and an outline list. Only outline is non-nullable, so callers must null-check every other field.
 */
package com.briretec.llm.assistant.main.network.model

import com.briretec.llm.assistant.main.views.CateData
import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

data class DocInfoQueryOutData(
    val docTitle: String?,
    val docTitleEn: String?,
    val outContentId: String? = null,
    val docReadType: String? = null,
    val fileDownloadUrl: String?,
    val isCollect: Boolean?,
    val isEndPdf: Boolean?,
    val outline: List<CateData>
) : IMTOPDataObject, Serializable
