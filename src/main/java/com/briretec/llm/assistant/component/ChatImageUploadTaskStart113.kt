/*
 * Removes the temporary compressed and copied files held in two shared references when run in a
 * coroutine.
 */
package com.briretec.llm.assistant.component

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

private class ChatImageUploadTaskStart113(
    private val tempCompressedFile: Ref.ObjectRef<File?>,
    private val tempCopiedFile: Ref.ObjectRef<File?>
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        tempCompressedFile.element?.delete()
        // The references are read when this runs, so files assigned after construction are still
        // deleted; the result is null if no copied file exists.
        return tempCopiedFile.element?.delete()
    }
}
