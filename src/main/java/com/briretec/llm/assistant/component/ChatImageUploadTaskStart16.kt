/*
 * Deletes both temporary files, the compressed one first, reading the shared references at call
 * time so that late assignments are still seen.
 */
package com.briretec.llm.assistant.component

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

private class ChatImageUploadTaskStart16(
    private val tempCompressedFile: Ref.ObjectRef<File?>,
    private val tempCopiedFile: Ref.ObjectRef<File?>
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        tempCompressedFile.element?.delete()
        // Returns true or false from File.delete, or null when no copied file was set.
        return tempCopiedFile.element?.delete()
    }
}
