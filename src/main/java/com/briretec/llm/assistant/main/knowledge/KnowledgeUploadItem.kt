/*
 * Represents a knowledge item for a local upload, keeping the chosen file's Uri alongside the
 * parent's fields. By default it has id 0, no docId or content, and is not invalid. Its record
 * time is the current date formatted with dateFormat, and two parent fields are fixed to empty
 * strings.
 */
package com.briretec.llm.assistant.main.knowledge

import android.net.Uri
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.utils.format2String
import com.briretec.llm.assistant.main.utils.getCurrentDate

class KnowledgeUploadItem(
    val fileUri: Uri?,
    folderId: String,
    title: String,
    type: String,
    id: Long? = 0L,
    docId: String? = null,
    content: String? = null,
    whetherInvalid: Boolean = false,
    recordTime: String = getCurrentDate().format2String(dateFormat)
) : KnowledgeContentItem(
    id,
    docId,
    folderId,
    content,
    whetherInvalid,
    title,
    type,
    "",
    recordTime,
    ""
)
