/*
 * Move result holding a success flag plus a list of folder ids that may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeContentMoveOutData(
    val success: Boolean,
    val successFolderIds: List<String>?
) : IMTOPDataObject, Serializable {
}
