/*
 * Passes the given file, unchanged, to PdfFileDownLoadHelper.copyToUserSelect.
 */
package com.briretec.llm.assistant.main.utils.download

import java.io.File

internal object OpenDownLoadCopyAction : (File) -> Unit {
    override fun invoke(file: File) {
        PdfFileDownLoadHelper.copyToUserSelect(file)
    }
}
