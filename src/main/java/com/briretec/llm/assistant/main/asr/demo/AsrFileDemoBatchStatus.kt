/*
 * Batch lifecycle states; the store refuses to finish with RUNNING.
 */
package com.briretec.llm.assistant.main.asr.demo

enum class AsrFileDemoBatchStatus {
    RUNNING,
    COMPLETED,
    STOPPED,
    ERROR
}
