/*
 * Wraps one result so EventBus subscribers can receive it by this type.
 */
package com.briretec.llm.assistant.main.utils.download

class FileDownLoadServiceResultEvent(
    val event: FileDownLoadServiceResult
)
