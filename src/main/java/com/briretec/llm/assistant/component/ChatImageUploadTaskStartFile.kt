/*
 * Picks the file to upload. When a content URI is present, the image is copied into the app cache;
 * otherwise the local path is used directly.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.AppGlobals
import java.io.File
import kotlin.jvm.internal.Ref

internal fun ChatImageUploadTask.copyImageToCache(tempCopiedFile: Ref.ObjectRef<File?>): File {
    return if (imgLocalUri != null) {
        val cacheFile = File(AppGlobals.application.cacheDir, "chat_upload_${System.currentTimeMillis()}_${File(imgLocalPath).name}")
        // A null input stream means nothing was copied
        val copied = try {
            AppGlobals.application.contentResolver.openInputStream(imgLocalUri)?.use { input ->
                cacheFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            } != null
        } catch (e: Exception) {
            false
        }
        // When the copy fails, the partly written cache file is deleted and the plain local path
        // is used. Only a successful copy is recorded in tempCopiedFile.
        if (copied) {
            tempCopiedFile.element = cacheFile
            cacheFile
        } else {
            cacheFile.delete()
            File(imgLocalPath)
        }
    } else {
        File(imgLocalPath)
    }
}
