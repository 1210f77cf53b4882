/*
 * Two-value enum that tells system folders apart from user folders.
 */
package com.briretec.llm.assistant.main.knowledge.event

enum class FolderType {
    SYSTEM,
    USER
}
