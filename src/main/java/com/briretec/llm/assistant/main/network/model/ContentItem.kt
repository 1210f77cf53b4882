/*
 * Content entry with English and Chinese titles, author and publication fields, all nullable; only
 * typeList can be reassigned.
 */
package com.briretec.llm.assistant.main.network.model

data class ContentItem(
    val outContentId: String?,
    var typeList: List<String>?,
    val docType: String?,
    val authorShow: String?,
    val originalLang: String?,
    val titleEN: String?,
    val titleZh: String?,
    val publicationSource: String?,
    val publisherAcronym: String?,
    val publicationDate: String?
)
