/*
 * Pairs each folder flag constant with its string type value.
 */
package com.briretec.llm.assistant.main.knowledge.event

enum class FolderFlag(val type: String) {
    SEND_TO_PC("sendToPc")
}
