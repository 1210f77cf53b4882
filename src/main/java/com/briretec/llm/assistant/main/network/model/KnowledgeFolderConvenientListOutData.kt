/*
 * Response with two nullable lists of KnowledgeFolderItem, folderList and hadAddFolderList, so
 * either may be absent.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeFolderConvenientListOutData(
    val folderList: List<KnowledgeFolderItem>?,
    val hadAddFolderList: List<KnowledgeFolderItem>?
) : IMTOPDataObject, Serializable{
}
