/*
 * Copies a private file, on the IO dispatcher, into a location obtained from
 * PdfFileDownLoadHelper.createLocalFile, writing through the content resolver's output stream.
 * When no target is available or the copy fails, the code switches to the main thread and sets
 * download state 3. Exceptions also show a toast.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyToUserSelectTask(isDelete: Boolean, priFile: File) {
    withContext(Dispatchers.IO) {
        try {
            val file = PdfFileDownLoadHelper.createLocalFile()
            if (file == null) {
                withContext(Dispatchers.Main) {
                    FloatingWindowHelper.setDownLoadState(3)
                }
                return@withContext
            }
            val outputStream = AppGlobals.application.contentResolver.openOutputStream(file.uri)
            // If the stream is null, the copy is skipped without setting the failure state.
            if (outputStream != null) {
                outputStream.use { output ->
                    priFile.inputStream().use { input ->
                        input.copyTo(output)
                    }
                }
            }
        } catch (ex: Exception) {
            "copyToUserSelect error: ${ex.message}".loge()
            withContext(Dispatchers.Main) {
                FloatingWindowHelper.setDownLoadState(3)
                "文件保存失败".toast()
            }
        } finally {
            // This runs on every path, including the early return and a failed copy, so the source
            // file is deleted even when nothing was saved.
            if (isDelete) {
                priFile.delete()
            }
        }
    }
}
