package com.briretec.llm.assistant.main.asr.demo

/**
 * Stages a demo file transcription moves through, ending in completed, stopped or error.
 */
enum class AsrFileDemoStage {
    IDLE,
    PREPARING_FILE,
    READY,
    STARTING,
    RECOGNIZING,
    STOPPING,
    COMPLETED,
    STOPPED,
    ERROR,
}
