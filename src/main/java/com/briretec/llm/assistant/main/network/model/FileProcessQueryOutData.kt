/*
 * Holds a document's processing status and PDF flag. Every field is nullable, so callers must
 * handle absent values.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class FileProcessQueryOutData(
    val docId: String?,
    val processStatus: String?,
    val isEnPdf: Boolean?
) : IMTOPDataObject, Serializable
