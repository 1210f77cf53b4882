/*
 * Carries the guideline info response as an MTOP data object, with nearly every field nullable so
 * that absent keys can still be represented.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * isCollect is the only non-nullable field, so it must be passed at construction; serializing this
 * object also requires each ButtonData to be Serializable.
 */
class GuidelineOverviewOutData(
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
    val isCollect: Boolean,
    val docType: String?,
    val outContentId: String?,
    val readRouter: String?,
) : IMTOPDataObject, Serializable
