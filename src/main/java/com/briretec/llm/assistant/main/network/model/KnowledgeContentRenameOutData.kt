/*
 * Rename result carrying a success flag and, when present, the content id and name.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeContentRenameOutData(
    val success: Boolean,
    val contentId: String?,
    val name: String?
) : IMTOPDataObject, Serializable {
}
