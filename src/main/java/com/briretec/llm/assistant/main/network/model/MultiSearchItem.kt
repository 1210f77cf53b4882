/*
 * Holds one search result as a flat set of nullable or defaulted properties that mixes document
 * metadata, drug and disease fields, nested chunk and translation data, and display flags, so any
 * subset can be filled in and the rest left at its default.
 */
package com.briretec.llm.assistant.main.network.model

/**
 * Every constructor parameter has a default, so an instance can be built with no arguments. The
 * generated equals, hashCode and copy cover all of them, including UI flags such as isSelect, so
 * changing a flag changes equality and hash. isCollect is a String defaulting to "false", not a
 * Boolean. buttonList, journalIcon and readRouter are read-only after construction, while every
 * other property can be reassigned.
 */
data class MultiSearchItem(
    var authorList: List<String>? = null,
    var docId: String? = null,
    var doi: String? = null,
    var keyContent: String? = null,
    var titleEN: String? = null,
    var titleZh: String? = null,
    var typeList: List<String>? = null,
    var publisherAcronym: String? = null,
    var publisherName: String? = null,
    var chunkList: List<String>? = null,
    var docType: String? = null,
    var publicationDate: String? = null,
    var publicationSource: String? = null,
    var originalLang: String? = null,
    var docReadType: String? = null,
    var index: String? = null,
    var isCollect: String? = "false",
    var region: String? = null,
    var tagList: List<Tag>? = null,
    var id: Long? = null,
    var producerName: String? = null,
    var drugType: String? = null,
    var title: String? = null,
    var keypoint: String? = null,
    var majorFunction: String? = null,
    var manufacturer: String? = null,
    var diseaseName: String? = null,
    var indication: String? = null,
    var suggestKeys: List<String>? = null,
    var authorShow: String? = null,
    var isVip: Boolean = false,
    var isSelect: Boolean = false,
    var sort:String?=null,
    var aiReadFlag:Boolean=false,
    var originalDownloadUrl:String?=null,
    var hasOriginalPdf:Boolean=false,
    var hasHtmlContent:Boolean=false,
    var showReadSourceFlag:Boolean=false,
    var publisherIcon:String?=null,
    var publisherDisplayName:String?=null,
    var dynamicSummary:String?=null,
    var chunkSummary:String?=null,
    var publishDateDesc:String?=null,
    var relationDepartName:String?=null,
    var qaDisplayText:String?=null,
    var journalLogoUrl:String?=null,
    var showIsVip:Boolean=false,
    var chunk: ChatChunk? = null,
    var translateChunk: TranslateChunkOutData? = null,
    var showTranslateChunk: Int = 0,
    val buttonList: List<ButtonData>? = null,//按钮数据
    val journalIcon: String? = null,//期刊头像
    var chunkInfo: ChunkInfoData? = null,
    var globalTraceId: String? = null,
    var referenceDisplay: ReferenceDisplayData? = null,
    val readRouter: String? = null
)
