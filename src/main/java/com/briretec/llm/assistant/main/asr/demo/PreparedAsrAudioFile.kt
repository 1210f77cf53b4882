/*
 * Holds the details of an audio file ready for recognition, and deletes its local file only when
 * that file is a temporary copy.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.File

data class PreparedAsrAudioFile(
    val displayName: String,
    val localFile: File,
    val sourceBytes: Long,
    val audioInfo: AsrAudioFileInfo,
    val isTemporaryCopy: Boolean,
) {
    fun deleteTemporaryCopy() {
        if (isTemporaryCopy) {
            localFile.delete()
        }
    }
}
