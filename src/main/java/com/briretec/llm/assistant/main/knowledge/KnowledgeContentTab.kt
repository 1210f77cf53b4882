/*
 * Content filter tabs. Each value string matches its constant's name.
 */
package com.briretec.llm.assistant.main.knowledge

enum class KnowledgeContentTab(val value: String) {
    ALL("ALL"),
    HAS_ORIGINAL("HAS_ORIGINAL"),
    NO_ORIGINAL("NO_ORIGINAL"),
    USER_UPLOAD("USER_UPLOAD")
}
