/*
 * Moves the download entry work onto the IO dispatcher. The receiver context and every argument go
 * unchanged to openDownLoadMain. The call suspends until that function returns, including its own
 * switches to the main dispatcher.
 */
package com.briretec.llm.assistant.main.utils.download

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun Context.openDownLoadIo(
    docId: String,
    uri: Uri,
    mimeType: String,
    docType: String,
    source: String,
    fileName: String,
    fileNameTrans: String,
    originalLocalFile: File?,
    loadPath: String
) {
    withContext(Dispatchers.IO) {
        openDownLoadMain(
            this@openDownLoadIo,
            docId,
            uri,
            mimeType,
            docType,
            source,
            fileName,
            fileNameTrans,
            originalLocalFile,
            loadPath
        )
    }
}
