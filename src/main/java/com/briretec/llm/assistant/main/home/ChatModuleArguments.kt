package com.briretec.llm.assistant.main.home

/**
 * Module codes a home entry hands to the chat (ChatInfoCache.moduleCode).
 */
object ChatModuleArguments {
    /** Product search entries (大功号, AI主持). */
    const val MODULE_CODE_PRODUCT_SEARCH = "PRODUCT_SEARCH"

    /** Acupoint entries (常春藤穴位, 全身穴位图). */
    const val MODULE_CODE_ACUPOINT_OPEN = "ACUPOINT_OPEN"
}
