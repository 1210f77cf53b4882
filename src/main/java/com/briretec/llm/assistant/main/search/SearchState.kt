/*
 * Lists the three phases a search can report: started, finished or failed.
 */
package com.briretec.llm.assistant.main.search

enum class SearchState {
    START,
    FINISH,
    FAIL
}
