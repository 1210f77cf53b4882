/*
 * Reply to the doc push call; both folder fields may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class DocPushOutData(
    val folderId: String?,
    val folderName: String?
) : IMTOPDataObject, Serializable
