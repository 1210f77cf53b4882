/*
 * Response model holding one nullable result string; also Serializable.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class ChatShareCopyOutData(
    val result: String?
): IMTOPDataObject, Serializable
