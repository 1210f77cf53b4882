/*
 * Response describing one document: its id, source, read type, display statuses, download link,
 * PDF availability, buttons and titles.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class PaperOverviewOutData(
    val docId: String?,
    val source: String?,
    val docReadType: String?,
    val docShowStatus: List<String>?,
    val originalDownloadUrl: String?,
    val docFree: Boolean?,
    val hasOriginalPdf: String?,
    val buttonList: List<ButtonData>?,
    val titleZh: String?,
    val titleEN: String?,
    val originalLang: String?,
    val title: String?,
    val isCollect:Boolean,
    val docType:String?,
) : IMTOPDataObject, Serializable
