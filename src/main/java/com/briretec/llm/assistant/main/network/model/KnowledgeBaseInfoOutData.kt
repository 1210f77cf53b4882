/*
 * Carries one folder's id and name as a serializable response object; both fields are
 * non-nullable.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeBaseInfoOutData(val folderId: String, val folderName: String) : IMTOPDataObject, Serializable {
}
