/*
 * Shrinks an image before upload when it is larger than the configured limit and compression is
 * switched on; otherwise the input file is returned unchanged.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.taobao.diandian.util.AHMediaUtils
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref

internal fun compressImageForUpload(file: File, tempCompressedFile: Ref.ObjectRef<File?>): File {
    // The limit is set in kilobytes; for example, 500 gives 512000 bytes.
    val maxSizeBytes = CatchUtils.imgCompressMaxSize * 1024
    return if (file.length() > maxSizeBytes && CatchUtils.imgCompress) {
        val outFileName = "${file.nameWithoutExtension}_${UUID.randomUUID()}_compressed.jpg"
        val outPath = File(AppGlobals.application.cacheDir, outFileName).absolutePath
        val compressedPath = AHMediaUtils.compressPicture(file.absolutePath, maxSizeBytes, outPath)
        val compressedFile = File(compressedPath)
        // If compression produced no file, the original is uploaded instead. Only an existing
        // compressed file is recorded in tempCompressedFile.
        if (compressedFile.exists()) {
            tempCompressedFile.element = compressedFile
            compressedFile
        } else {
            file
        }
    } else {
        file
    }
}
