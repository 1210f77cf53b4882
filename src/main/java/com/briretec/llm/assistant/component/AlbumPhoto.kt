/*
 * Holds one gallery photo's id, content Uri and file path.
 */
package com.briretec.llm.assistant.component

import android.net.Uri

data class AlbumPhoto(
    val id: Long,
    val uri: Uri,
    val path: String
)
