package com.briretec.llm.assistant.main.vip

/** Where the VIP card activation stands: waiting for a photo, reading its code, read, or failed. */
enum class CaptureState {
    SCANNING,
    RECOGNIZING,
    RECOGNITION_SUCCESS,
    RECOGNITION_FAILED
}
