package com.briretec.llm.assistant.main.vip

/** Where a membership-card capture stands: waiting for a photo, reading it, or done. */
enum class CaptureState {
    SCANNING,
    RECOGNIZING,
    RECOGNITION_SUCCESS,
    RECOGNITION_FAILED
}
