package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

/**
 *   "data": {
 *             "fileDownloadUrl": "",
 *             "pageCount": 0,
 *             "transPageCount": 0,
 *             "transComplete": false,                                      文档是否已翻译完
 *             "pdfFileGenerationProgress": 0 文件生成进度 0-100
 *         },
 */
data class DocTranslationDownloadOutData(
    val fileDownloadUrl:String?,
    val pageCount:Int,
    val transPageCount:Int,
    val transComplete:Boolean,
    val pdfFileGenerationProgress:Int
): IMTOPDataObject, Serializable
