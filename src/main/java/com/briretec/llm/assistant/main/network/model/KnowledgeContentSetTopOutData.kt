/*
 * Pin result with a success flag plus an optional contentId and an optional Boolean pin state.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeContentSetTopOutData(
    val success: Boolean,
    val contentId: String?,
    val isTop: Boolean?
) : IMTOPDataObject, Serializable {
}
