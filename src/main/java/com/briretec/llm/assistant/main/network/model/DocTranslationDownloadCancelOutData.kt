/*
 * Reply to the cancel call; result is a non-null Boolean.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

data class DocTranslationDownloadCancelOutData (
    val result: Boolean
) : IMTOPDataObject, Serializable
