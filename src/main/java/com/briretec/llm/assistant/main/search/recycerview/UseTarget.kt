/*
 * Three usage targets for search result views, each with a fixed integer value.
 */
package com.briretec.llm.assistant.main.search.recycerview

enum class UseTarget(val value: Int) {
    SEARCH(0),
    QA_QUOTE_DIALOG(1),
    QA_QUOTE(2)
}
