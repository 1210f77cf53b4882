package com.briretec.llm.assistant.main.home.event

/**
 * EventBus event: stop the home page's running file upload.
 */
class StopUploadEvent
