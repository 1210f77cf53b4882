/*
 * Defines the five stages a download listener can receive, each carrying its message, error code,
 * progress value or finished file.
 */
package com.briretec.llm.assistant.main.utils.download

import java.io.File

sealed class FileDownLoadServiceResult {
    data class Before(val info: String) : FileDownLoadServiceResult()
    data class Error(val errorMessage: String, val errorCode: Int) : FileDownLoadServiceResult()
    data class Progress(val progress: Float) : FileDownLoadServiceResult()
    data class Success(val result: String, val response: File) : FileDownLoadServiceResult()
    data class Stop(val info: String) : FileDownLoadServiceResult()
}
