package com.briretec.llm.assistant.main.utils

import app.util.ContentUtils
import com.taobao.selvodor.GlobalConfig
import java.io.File

/** Helpers for the document reader SDK's files. */
object DramelorUtil {
    /**
     * Copies the asset [assetName] into the reader's content folder as [fileName], replacing an
     * older copy (used after an app update, when the shipped style files may have changed).
     */
    fun copyFile(assetName: String, fileName: String): Boolean = try {
        val dir = File(ContentUtils.getZipDir())
        if (!dir.exists()) dir.mkdirs()
        GlobalConfig.getApplication().assets.open(assetName).use { input ->
            File(dir, fileName).outputStream().use { input.copyTo(it) }
        }
        true
    } catch (e: Exception) {
        loge("DramelorUtil.copyFile $assetName", e)
        false
    }
}
