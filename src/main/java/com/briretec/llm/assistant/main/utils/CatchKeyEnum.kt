/*
 * Four named constants, each carrying its lowercase string form in value.
 */
package com.briretec.llm.assistant.main.utils

enum class CatchKeyEnum(val value: String) {
    MAIN("main"),
    SEARCH_PAPER("search_paper"),
    SEARCH_GUIDE("search_guide"),
    SEARCH_DRUG("search_drug")
}
