/*
 * Mtop response object with two nullable strings: a translated chunk and its translated full
 * context.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class TranslateChunkOutData : IMTOPDataObject, Serializable {
    var translatedChunk: String? = null
    var translatedFullContext: String? = null
}
