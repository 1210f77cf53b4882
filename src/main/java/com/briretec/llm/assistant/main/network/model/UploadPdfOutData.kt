/*
 * Mtop response after a PDF save; docId is always non-null, while id and folder details may be
 * null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class UploadPdfOutData(
    val docId: String,
    val id: String?,
    val folderId: String?,
    val folderName: String?
): IMTOPDataObject, Serializable
