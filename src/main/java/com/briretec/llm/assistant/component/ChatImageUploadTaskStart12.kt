/*
 * Deletes the temporary compressed and copied image files, reading both shared references only
 * when invoked.
 */
package com.briretec.llm.assistant.component

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

private class ChatImageUploadTaskStart12(
    private val tempCompressedFile: Ref.ObjectRef<File?>,
    private val tempCopiedFile: Ref.ObjectRef<File?>
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        // The result of this delete is discarded, so only the copied file's delete result, or null
        // when it is absent, is returned.
        tempCompressedFile.element?.delete()
        return tempCopiedFile.element?.delete()
    }
}
