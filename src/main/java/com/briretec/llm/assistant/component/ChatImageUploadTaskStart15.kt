/*
 * Cleans up the temporary compressed and copied files named by two shared references once this
 * coroutine block runs.
 */
package com.briretec.llm.assistant.component

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

private class ChatImageUploadTaskStart15(
    private val tempCompressedFile: Ref.ObjectRef<File?>,
    private val tempCopiedFile: Ref.ObjectRef<File?>
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        // A failed or skipped delete here does not change the result, which comes only from the
        // copied file.
        tempCompressedFile.element?.delete()
        return tempCopiedFile.element?.delete()
    }
}
